package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the server stand-in (see BackendServer): its data file and everything it has been told since it
 * started (users and tokens, collections, downloads, orders, logs). Kept in memory.
 */
public class BackendState {
    public static final String DEFAULT_DATA_FILE = "stubs/data/backend.json";
    static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** A device user. VIP: vipExpire 0 = none; vipPermanent = never expires. */
    public static class User {
        public final String uid;
        public String token;
        public final String createTime;
        public boolean register = true;
        public String wxOpenId;
        public int deviceGroup;
        public long vipStart;
        public long vipExpire;
        public long vipUpdated;
        public boolean vipPermanent;
        public int vipProductType;
        public final Set<String> collected = new LinkedHashSet<>();
        public final List<String> downloaded = new ArrayList<>();

        User(String uid, String createTime) {
            this.uid = uid;
            this.createTime = createTime;
        }

        public boolean isVip(long now) {
            return vipPermanent || vipExpire > now;
        }
    }

    /** One catalogue item: the index-th of its category. */
    public static class Wallpaper {
        public final String id;
        public final String category;
        public final String categoryName;
        public final boolean dynamic;
        public final int index;
        public final String author;

        Wallpaper(String category, String categoryName, boolean dynamic, int index, String author) {
            this.id = category + "-" + index;
            this.category = category;
            this.categoryName = categoryName;
            this.dynamic = dynamic;
            this.index = index;
            this.author = author;
        }
    }

    /** orderProduct 1 = VIP (productId is the member product), 2 = one wallpaper (productId is its id). */
    public static class Order {
        public final String orderNo;
        public final String uid;
        public final int orderProduct;
        public final String productId;
        public final int payType;
        public final long created;
        public boolean paid;

        Order(String orderNo, String uid, int orderProduct, String productId, int payType, long created) {
            this.orderNo = orderNo;
            this.uid = uid;
            this.orderProduct = orderProduct;
            this.productId = productId;
            this.payType = payType;
            this.created = created;
        }
    }

    final JsonObject data;
    private final Map<String, List<Wallpaper>> catalogue = new LinkedHashMap<>();
    private final Map<String, Wallpaper> wallpapers = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, List<JsonObject>> logs = new HashMap<>();
    private final Set<String> usedAuthCodes = new HashSet<>();
    private int lastUid = 10000;

    private BackendState(JsonObject data) {
        this.data = data;
        JsonArray authors = data.getAsJsonArray("authors");
        int made = 0;
        for (JsonElement element : data.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            String value = category.get("value").getAsString();
            List<Wallpaper> list = new ArrayList<>();
            for (int i = 1; i <= category.get("count").getAsInt(); i++) {
                Wallpaper w = new Wallpaper(value, category.get("name").getAsString(),
                        category.get("dynamic").getAsBoolean(), i, authors.get(made++ % authors.size()).getAsString());
                list.add(w);
                wallpapers.put(w.id, w);
            }
            catalogue.put(value, list);
        }
    }

    static BackendState load(String dataFile) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        return new BackendState(JsonParser.parseString(text).getAsJsonObject());
    }

    public JsonObject data() {
        return data;
    }

    public long now() {
        return System.currentTimeMillis();
    }

    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    public synchronized User createUser() {
        User user = new User(String.valueOf(++lastUid), formatTime(now()));
        user.deviceGroup = data.get("deviceGroup").getAsInt();
        users.put(user.uid, user);
        newToken(user);
        return user;
    }

    /** Gives the user a new token; the old one stops working. */
    public synchronized void newToken(User user) {
        if (user.token != null) {
            usersByToken.remove(user.token);
        }
        user.token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(user.token, user);
    }

    public synchronized User userByToken(String token) {
        return usersByToken.get(token);
    }

    public synchronized User user(String uid) {
        return users.get(uid);
    }

    /** Takes a WeChat auth code once; false when it was already used. */
    public synchronized boolean useAuthCode(String code) {
        return usedAuthCodes.add(code);
    }

    public List<Wallpaper> category(String value) {
        return catalogue.get(value);
    }

    public Wallpaper wallpaper(String id) {
        return wallpapers.get(id);
    }

    public synchronized Order createOrder(User user, int orderProduct, String productId, int payType) {
        String orderNo = (orderProduct == 1 ? "V" : "W") + now() + (orders.size() + 1);
        Order order = new Order(orderNo, user.uid, orderProduct, productId, payType, now());
        orders.put(orderNo, order);
        return order;
    }

    public synchronized Order order(String orderNo) {
        return orders.get(orderNo);
    }

    public synchronized List<Order> orders(String uid) {
        List<Order> list = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.uid.equals(uid)) {
                list.add(order);
            }
        }
        return list;
    }

    /**
     * Marks an order paid and grants what it sells, as the payment provider's notice would. Nothing in the
     * server calls it (WeChat orders stay unpaid); only a test's own call does.
     */
    public synchronized boolean markPaid(String orderNo) {
        Order order = orders.get(orderNo);
        if (order == null || order.paid) {
            return false;
        }
        order.paid = true;
        if (order.orderProduct == 1) {
            JsonObject product = vipProduct(order.productId);
            grantVip(users.get(order.uid), product.get("days").getAsInt(), 2);
        }
        return true;
    }

    /** The member product with this id, or null. */
    public JsonObject vipProduct(String memberProductId) {
        for (JsonElement element : data.getAsJsonObject("vip").getAsJsonArray("products")) {
            if (element.getAsJsonObject().get("memberProductId").getAsString().equals(memberProductId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** Adds days of VIP from now or from the current end (0 days = permanent). */
    public synchronized void grantVip(User user, int days, int productType) {
        long now = now();
        if (!user.isVip(now)) {
            user.vipStart = now;
            user.vipExpire = now;
        }
        if (days == 0) {
            user.vipPermanent = true;
        } else {
            user.vipExpire += days * DAY_MILLIS;
        }
        user.vipProductType = productType;
        user.vipUpdated = now;
    }

    public synchronized void log(String kind, JsonObject entry) {
        entry.addProperty("time", formatTime(now()));
        logs.computeIfAbsent(kind, k -> new ArrayList<>()).add(entry);
    }

    /** What the server was told under this kind of log, oldest first. */
    public synchronized List<JsonObject> logs(String kind) {
        List<JsonObject> list = logs.get(kind);
        return list == null ? new ArrayList<JsonObject>() : new ArrayList<>(list);
    }
}
