package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Part of the server stand-in (see BackendServer): the app config map, the VIP config (products, ads per free
 * VIP day, the ad member product, the single-wallpaper product, server time), the version check, the init call
 * and the CDN ad config, all from the data file. Relative URLs in the data file ("/files/...") are given on
 * this server.
 */
class ConfigEndpoints implements BackendServer.EndpointGroup {

    @Override
    public void install(BackendServer server) {
        server.route("dzldx/api/config/loadAppConfigV2", ConfigEndpoints::appConfig);
        server.route("api/app/config", ConfigEndpoints::appConfig);
        server.route("ttdtbz/api/config/config", r -> {
            JsonObject data = r.state().data();
            JsonObject vip = data.getAsJsonObject("vip");
            JsonObject vipConfig = new JsonObject();
            vipConfig.add("products", vip.get("products"));
            vipConfig.add("showNumberAdGiveVip", vip.get("showNumberAdGiveVip"));
            JsonObject config = new JsonObject();
            config.add("vipConfig", vipConfig);
            config.add("adMemberProductId", vip.get("adMemberProductId"));
            config.add("wallPaperProduct", data.get("wallPaperProduct"));
            config.addProperty("systemTime", BackendState.formatTime(r.state().now()));
            return config;
        });
        server.route("api/app/checkVersion", r -> {
            if (!"ANDROID".equals(r.query("platform"))) {
                throw ApiError.badRequest("不支持的平台: " + r.query("platform"));
            }
            String version = r.query("version");
            if (version == null || !version.matches("\\d+(\\.\\d+)*")) {
                throw ApiError.badRequest("版本号不正确: " + version);
            }
            JsonObject latest = r.state().data().getAsJsonObject("version");
            JsonObject answer = withUrls(latest, r);
            answer.addProperty("needUpdate", String.valueOf(
                    compare(latest.get("latestVersion").getAsString(), version) > 0));
            return answer;
        });
        server.route("api/app/init", r -> {
            JsonObject entry = new JsonObject();
            BackendState.User user = r.userOrNull();
            entry.addProperty("uid", user == null ? null : user.uid);
            r.state().log("init", entry);
            return new JsonObject();
        });
        server.route("api/cdn/adConfig", r -> {
            JsonObject entry = new JsonObject();
            for (String name : new String[]{"deviceId", "appId", "channelId", "appVersion", "baseCountryCode"}) {
                entry.addProperty(name, r.query(name));
            }
            r.state().log("cdn", entry);
            return r.state().data().get("adConfig");
        });
    }

    private static Object appConfig(BackendRequest r) {
        return withUrls(r.state().data().getAsJsonObject("appConfig"), r);
    }

    /** A copy whose values starting with "/" are made URLs on this server. */
    private static JsonObject withUrls(JsonObject source, BackendRequest r) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : source.entrySet()) {
            String value = e.getValue().getAsString();
            copy.addProperty(e.getKey(), value.startsWith("/") ? r.baseUrl() + value.substring(1) : value);
        }
        return copy;
    }

    /** Compares dotted version numbers part by part. */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }
}
