package backend;

import com.google.gson.JsonObject;

/**
 * Part of the server stand-in (see BackendServer): device login and its token, logout, user info with the VIP
 * state, and WeChat login by the auth code that the WeChat stand-in hands the app.
 */
class UserEndpoints implements BackendServer.EndpointGroup {

    @Override
    public void install(BackendServer server) {
        server.route("dzldx/api/login/v2/login", r -> {
            BackendState.User user = r.userOrNull();
            if (user == null) {
                user = r.state().createUser();
            } else {
                user.register = false;
            }
            return person(user);
        });
        server.route("dzldx/api/login/v2/logout", r -> {
            BackendState.User user = r.user();
            user.wxOpenId = null;
            return person(user);
        });
        server.route("dzldx/api/login/v2/getUserInfo", r -> person(r.user()));
        server.route("dzldx/api/login/v2/loginByWx", r -> person(loginByWx(r)));
        server.route("ttdtbz/api/device/bindWx", r -> userBean(loginByWx(r), r));
        server.route("ttdtbz/api/device/getDeviceInfo", r -> userBean(r.user(), r));
        server.route("ttdtbz/api/device/deviceGroup", r -> userBean(r.user(), r));
    }

    /** Turns a one-time auth code into a WeChat login of the caller (a new device user when it has none). */
    private static BackendState.User loginByWx(BackendRequest r) throws ApiError {
        String code = r.bodyString("code");
        if (code.isEmpty()) {
            throw ApiError.badRequest("缺少微信授权码");
        }
        if (!r.state().useAuthCode(code)) {
            throw ApiError.badRequest("微信授权码已使用");
        }
        BackendState.User user = r.userOrNull();
        if (user == null) {
            user = r.state().createUser();
        } else {
            user.register = false;
        }
        // The open id is built straight from the auth code, with no call to WeChat; a real WeChat
        // login exchanges the code with WeChat's OAuth service to get the user's openid.
        user.wxOpenId = "wx-" + code;
        return user;
    }

    static JsonObject person(BackendState.User user) {
        JsonObject json = new JsonObject();
        json.addProperty("uid", user.uid);
        json.addProperty("token", user.token);
        json.addProperty("createTime", user.createTime);
        json.addProperty("register", user.register);
        return json;
    }

    static JsonObject userBean(BackendState.User user, BackendRequest r) {
        BackendState state = r.state();
        long now = state.now();
        JsonObject json = new JsonObject();
        json.addProperty("uid", user.uid);
        boolean wx = user.wxOpenId != null;
        json.addProperty("name", (wx ? "微信用户" : "游客") + user.uid);
        json.addProperty("avatarUrl", wx ? r.baseUrl() + "files/avatar/user-" + user.uid + ".jpg" : "");
        json.addProperty("deviceGroup", user.deviceGroup);
        json.addProperty("todayAdShowTimes", OrderEndpoints.adExchangesToday(state, user)
                * state.data().getAsJsonObject("vip").get("showNumberAdGiveVip").getAsInt());
        JsonObject vip = null;
        if (user.isVip(now)) {
            vip = new JsonObject();
            vip.addProperty("memberExpireType", user.vipPermanent ? 1 : 2);
            vip.addProperty("memberProductType", user.vipProductType);
            vip.addProperty("startedTime", BackendState.formatTime(user.vipStart));
            vip.addProperty("expiredTime", user.vipPermanent ? null : BackendState.formatTime(user.vipExpire));
            vip.addProperty("updatedTime", BackendState.formatTime(user.vipUpdated));
        }
        json.add("memberVip", vip);
        return json;
    }
}
