package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the server stand-in (see BackendServer): the report component's two outside services.
 * <ul>
 * <li>"sdkdata/api/action/post", the tracking server: the body is {"common": {...}, "data": [records]}; each
 * record is kept, with the common properties under "common", as log "track". The answer's data is the remote
 * config: the data file's "report.config", else open, interval 15 s, batch 10, no realtime events.</li>
 * <li>"api/hybrid/v1/event" (and "event_test"), a plain stand-in for the attribution service: it checks the
 * request's MD5 signature (sorted key=value pairs but "sign", joined with '&', then the shared secret
 * "report.hybridSecret"), keeps the request as log "hybrid" and answers, outside the envelope,
 * {"code":0,"pred_data":{"pred_code":0,"label":L}} with L = "report.hybridLabel" (default 0); a bad signature
 * gets {"code":1}.</li>
 * </ul>
 */
class ReportEndpoints implements BackendServer.EndpointGroup {

    static final String DEFAULT_SECRET = "local-hybrid-secret";

    @Override
    public void install(BackendServer server) {
        server.route("sdkdata/api/action/post", ReportEndpoints::track);
        server.route("api/hybrid/v1/event", ReportEndpoints::hybrid);
        server.route("api/hybrid/v1/event_test", ReportEndpoints::hybrid);
    }

    private static JsonObject settings(BackendRequest r) {
        JsonElement report = r.state().data().get("report");
        return report != null && report.isJsonObject() ? report.getAsJsonObject() : new JsonObject();
    }

    private static Object track(BackendRequest r) throws ApiError {
        JsonElement data = r.body().get("data");
        if (data == null || !data.isJsonArray() || data.getAsJsonArray().size() == 0) {
            throw ApiError.badRequest("缺少 data");
        }
        JsonElement common = r.body().get("common");
        for (JsonElement record : data.getAsJsonArray()) {
            if (!record.isJsonObject()) {
                throw ApiError.badRequest("data 不是对象数组");
            }
            JsonObject entry = record.getAsJsonObject().deepCopy();
            entry.add("common", common == null ? new JsonObject() : common.deepCopy());
            r.state().log("track", entry);
        }
        JsonElement config = settings(r).get("config");
        if (config != null && config.isJsonObject()) {
            return config;
        }
        JsonObject defaults = new JsonObject();
        defaults.addProperty("open", true);
        defaults.addProperty("internal", 15);
        defaults.addProperty("batch", 10);
        defaults.add("realtime_event", new JsonArray());
        return defaults;
    }

    private static Object hybrid(BackendRequest r) throws ApiError {
        JsonObject body = r.body();
        JsonObject settings = settings(r);
        String secret = settings.has("hybridSecret") ? settings.get("hybridSecret").getAsString() : DEFAULT_SECRET;
        JsonObject answer = new JsonObject();
        String sign = r.bodyString("sign");
        if (!"MD5".equals(r.bodyString("sign_type")) || sign.isEmpty() || !sign.equals(sign(body, secret))) {
            answer.addProperty("code", 1);
            answer.addProperty("message", "sign error");
        } else {
            r.state().log("hybrid", body.deepCopy());
            JsonObject pred = new JsonObject();
            pred.addProperty("pred_code", 0);
            pred.addProperty("label", settings.has("hybridLabel") ? settings.get("hybridLabel").getAsInt() : 0);
            answer.addProperty("code", 0);
            answer.add("pred_data", pred);
        }
        return new BackendServer.RawFile("application/json; charset=utf-8",
                BackendServer.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** MD5 hex of the sorted "key=value" pairs but "sign", joined with '&', followed by the secret. */
    static String sign(JsonObject body, String secret) {
        Map<String, JsonElement> sorted = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!"sign".equals(e.getKey())) {
                sorted.put(e.getKey(), e.getValue());
            }
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, JsonElement> e : sorted.entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            JsonElement value = e.getValue();
            text.append(e.getKey()).append('=').append(value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        text.append(secret);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
