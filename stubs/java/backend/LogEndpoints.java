package backend;

import com.google.gson.JsonObject;

/**
 * Part of the server stand-in (see BackendServer): the image event, user content, key/value report and
 * feedback logs. Each entry keeps the caller's uid and the body; BackendState.logs(kind) reads them back
 * ("imageEvent", "userContent", "report", "feedback").
 */
class LogEndpoints implements BackendServer.EndpointGroup {

    @Override
    public void install(BackendServer server) {
        server.route("dzldx/api/log/saveImageEventLog", r -> store(r, "imageEvent", "imageId", "type"));
        server.route("dzldx/api/log/addUserContentLogV2", r -> store(r, "userContent"));
        server.route("dzldx/api/report/report", r -> store(r, "report", "key"));
        server.route("dzldx/api/common/suggestion", r -> store(r, "feedback"));
        server.route("dzldx/api/userRawFeedback/save", r -> store(r, "feedback"));
    }

    /** Stores the body under kind; the named fields must be present. */
    private static Object store(BackendRequest r, String kind, String... required) throws ApiError {
        for (String name : required) {
            if (r.bodyString(name).isEmpty()) {
                throw ApiError.badRequest("缺少 " + name);
            }
        }
        JsonObject entry = r.body().deepCopy();
        BackendState.User user = r.userOrNull();
        entry.addProperty("uid", user == null ? null : user.uid);
        r.state().log(kind, entry);
        return new JsonObject();
    }
}
