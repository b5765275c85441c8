package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Part of the server stand-in (see BackendServer): VIP and wallpaper orders. A WeChat order (payType 1) is
 * created unpaid with the body the pay SDK takes and stays unpaid (no payment provider here; only a test's own
 * BackendState.markPaid pays it). payType 2 is the watch-N-ads exchange of the ad member product: it grants the
 * data file's days of VIP, once a day.
 */
class OrderEndpoints implements BackendServer.EndpointGroup {
    static final int PAY_WEIXIN = 1;
    static final int PAY_AD_EXCHANGE = 2;

    @Override
    public void install(BackendServer server) {
        server.route("ttdtbz/api/member/purchaseVip", OrderEndpoints::purchaseVip);
        server.route("ttdtbz/api/wallPaper/purchaseWallPaper", r -> {
            BackendState.User user = r.user();
            String id = r.bodyString("productId");
            if (r.state().wallpaper(id) == null) {
                throw ApiError.badRequest("壁纸不存在: " + id);
            }
            if (intField(r, "payType") != PAY_WEIXIN) {
                throw ApiError.badRequest("不支持的支付方式");
            }
            if (bought(r.state(), user, id)) {
                return payResp(null, null);
            }
            BackendState.Order order = r.state().createOrder(user, 2, id, PAY_WEIXIN);
            return payResp(order, payBody(order));
        });
        server.route("ttdtbz/api/wallPaper/getBuyWallPaperStatus",
                r -> bought(r.state(), r.user(), r.query("wallPaperId")));
        server.route("ttdtbz/api/order/getOrderStatus", r -> {
            BackendState.Order order = r.state().order(String.valueOf(r.query("orderNo")));
            if (order == null || !order.uid.equals(r.user().uid)) {
                throw ApiError.badRequest("订单不存在");
            }
            JsonObject json = new JsonObject();
            json.addProperty("orderNo", order.orderNo);
            json.addProperty("status", order.paid ? 1 : 0);
            json.addProperty("paid", order.paid);
            return json;
        });
        server.route("ttdtbz/api/order/listOrderWallpaper", r -> {
            BackendState.User user = r.user();
            JsonArray list = new JsonArray();
            for (BackendState.Order order : r.state().orders(user.uid)) {
                if (order.paid && order.orderProduct == 2) {
                    list.add(CatalogEndpoints.wallpaperJson(r.state().wallpaper(order.productId), user, r));
                }
            }
            return list;
        });
    }

    private static Object purchaseVip(BackendRequest r) throws ApiError {
        BackendState state = r.state();
        BackendState.User user = r.user();
        String productId = r.bodyString("memberProductId");
        JsonObject vip = state.data().getAsJsonObject("vip");
        int payType = intField(r, "payType");
        if (payType == PAY_AD_EXCHANGE) {
            if (!productId.equals(vip.get("adMemberProductId").getAsString())) {
                throw ApiError.badRequest("该商品不能用广告兑换");
            }
            if (adExchangesToday(state, user) > 0) {
                throw ApiError.badRequest("今天已经领取过VIP了");
            }
            BackendState.Order order = state.createOrder(user, 1, productId, PAY_AD_EXCHANGE);
            order.paid = true;
            state.grantVip(user, vip.get("adVipDays").getAsInt(), 1);
            return payResp(order, null);
        }
        if (payType != PAY_WEIXIN) {
            throw ApiError.badRequest("不支持的支付方式");
        }
        if (state.vipProduct(productId) == null) {
            throw ApiError.badRequest("会员商品不存在: " + productId);
        }
        BackendState.Order order = state.createOrder(user, 1, productId, PAY_WEIXIN);
        return payResp(order, payBody(order));
    }

    private static int intField(BackendRequest r, String name) throws ApiError {
        try {
            return Integer.parseInt(r.bodyString(name));
        } catch (NumberFormatException e) {
            throw ApiError.badRequest(name + " 不是数字");
        }
    }

    static int adExchangesToday(BackendState state, BackendState.User user) {
        String today = BackendState.formatTime(state.now()).substring(0, 10);
        int count = 0;
        for (BackendState.Order order : state.orders(user.uid)) {
            if (order.payType == PAY_AD_EXCHANGE && BackendState.formatTime(order.created).startsWith(today)) {
                count++;
            }
        }
        return count;
    }

    private static boolean bought(BackendState state, BackendState.User user, String wallpaperId) {
        for (BackendState.Order order : state.orders(user.uid)) {
            if (order.paid && order.orderProduct == 2 && order.productId.equals(wallpaperId)) {
                return true;
            }
        }
        return false;
    }

    /** needPay is true when there is a body to pay with. */
    private static JsonObject payResp(BackendState.Order order, JsonObject payBody) {
        JsonObject json = new JsonObject();
        json.addProperty("needPay", payBody != null);
        json.addProperty("orderNo", order == null ? null : order.orderNo);
        json.add("payBody", payBody);
        return json;
    }

    /** What the WeChat pay SDK is started with for this order. */
    private static JsonObject payBody(BackendState.Order order) {
        JsonObject body = new JsonObject();
        // The pay body carries fixed appid and partnerid values and no sign field, whereas the
        // parameters of a real WeChat Pay app order include a sign that the WeChat client checks
        // before it opens payment.
        body.addProperty("appid", "wx-app");
        body.addProperty("partnerid", "merchant");
        body.addProperty("prepayid", "prepay-" + order.orderNo);
        body.addProperty("package", "Sign=WXPay");
        body.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
        body.addProperty("timestamp", String.valueOf(order.created / 1000));
        return body;
    }
}
