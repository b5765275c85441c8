package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the server stand-in (see BackendServer): the wallpaper and avatar catalogue of the data file (its
 * categories, e.g. "dynamic", "static", "avatar"), paged (page from 1), with each user's collections and
 * downloads. Image and video URLs point at this server's placeholder files.
 */
class CatalogEndpoints implements BackendServer.EndpointGroup {

    @Override
    public void install(BackendServer server) {
        server.route("dzldx/api/wallPaper/pageWallPaperByRules", r -> {
            String category = r.query("categoryValue");
            if (category == null) {
                List<BackendState.Wallpaper> all = new ArrayList<>();
                for (JsonObject c : categories(r)) {
                    all.addAll(r.state().category(c.get("value").getAsString()));
                }
                return page(all, r);
            }
            if (r.state().category(category) == null) {
                throw ApiError.badRequest("分类不存在: " + category);
            }
            return page(r.state().category(category), r);
        });
        server.route("dzldx/api/wallPaper/collect", r -> {
            r.user().collected.add(wallpaper(r).id);
            return new JsonObject();
        });
        server.route("dzldx/api/wallPaper/removeCollect", r -> {
            r.user().collected.remove(wallpaper(r).id);
            return new JsonObject();
        });
        server.route("dzldx/api/wallPaper/pageCollectWallPaper",
                r -> page(newestFirst(r, r.user().collected, null), r));
        server.route("dzldx/api/wallPaper/pageCollectWallPaperByCategory",
                r -> page(newestFirst(r, r.user().collected, r.query("category")), r));
        server.route("dzldx/api/common/countCollection", r -> r.user().collected.size());
        server.route("dzldx/api/userWallPaperCategory/download/addLog", r -> {
            BackendState.User user = r.user();
            String id = wallpaper(r).id;
            user.downloaded.remove(id);
            user.downloaded.add(id);
            return new JsonObject();
        });
        server.route("dzldx/api/userWallPaperCategory/download/pageLog",
                r -> page(newestFirst(r, r.user().downloaded, r.query("category")), r));
    }

    private static List<JsonObject> categories(BackendRequest r) {
        List<JsonObject> list = new ArrayList<>();
        r.state().data().getAsJsonArray("categories").forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    /** The catalogue item named by the body's imageId. */
    private static BackendState.Wallpaper wallpaper(BackendRequest r) throws ApiError {
        BackendState.Wallpaper w = r.state().wallpaper(r.bodyString("imageId"));
        if (w == null) {
            throw ApiError.badRequest("壁纸不存在: " + r.bodyString("imageId"));
        }
        return w;
    }

    private static List<BackendState.Wallpaper> newestFirst(BackendRequest r, Iterable<String> ids, String category) {
        List<BackendState.Wallpaper> list = new ArrayList<>();
        for (String id : ids) {
            BackendState.Wallpaper w = r.state().wallpaper(id);
            if (category == null || category.isEmpty() || w.category.equals(category)) {
                list.add(w);
            }
        }
        Collections.reverse(list);
        return list;
    }

    /** One page of the list as {list, page, size, total}. */
    private static JsonObject page(List<BackendState.Wallpaper> all, BackendRequest r) throws ApiError {
        int page = r.queryInt("page", 1);
        int size = r.queryInt("size", 15);
        if (page < 1 || size < 1) {
            throw ApiError.badRequest("page 从1开始，size 至少为1");
        }
        BackendState.User user = r.userOrNull();
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            list.add(wallpaperJson(all.get(i), user, r));
        }
        JsonObject body = new JsonObject();
        body.add("list", list);
        body.addProperty("page", page);
        body.addProperty("size", size);
        body.addProperty("total", all.size());
        return body;
    }

    static JsonObject wallpaperJson(BackendState.Wallpaper w, BackendState.User user, BackendRequest r) {
        String files = r.baseUrl() + "files/" + w.category + "/" + w.index;
        JsonObject json = new JsonObject();
        json.addProperty("id", w.id);
        json.addProperty("sourceUrl", files + (w.dynamic ? ".mp4" : ".jpg"));
        json.addProperty("smallUrl", files + "_small.jpg");
        json.addProperty("categoryName", w.categoryName);
        json.addProperty("author", w.author);
        json.addProperty("dynamic", w.dynamic);
        json.addProperty("collected", user != null && user.collected.contains(w.id));
        return json;
    }
}
