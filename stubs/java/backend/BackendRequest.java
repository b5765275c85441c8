package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the server stand-in (see BackendServer): one request, with its query, JSON body and caller.
 */
public class BackendRequest {
    private final HttpExchange exchange;
    private final BackendState state;
    private final String path;
    private final Map<String, String> query = new HashMap<>();
    private final byte[] body;
    private JsonObject json;

    BackendRequest(HttpExchange exchange, BackendState state) throws IOException {
        this.exchange = exchange;
        this.state = state;
        String p = exchange.getRequestURI().getPath();
        this.path = p.startsWith("/") ? p.substring(1) : p;
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            body = out.toByteArray();
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String path() {
        return path;
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    public BackendState state() {
        return state;
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** "http://host:port/" as the caller reached this server: the base of the file URLs in answers. */
    public String baseUrl() {
        String host = header("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort()) + "/";
    }

    public String query(String name) {
        return query.get(name);
    }

    public int queryInt(String name, int defaultValue) throws ApiError {
        String value = query.get(name);
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw ApiError.badRequest(name + " 不是数字: " + value);
        }
    }

    public byte[] rawBody() {
        return body;
    }

    /** The JSON object body (empty when there is none). */
    public JsonObject body() throws ApiError {
        if (json == null) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            try {
                JsonElement element = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
                json = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                throw ApiError.badRequest("请求体不是JSON");
            }
        }
        return json;
    }

    /** A body field as text ("" when absent). */
    public String bodyString(String name) throws ApiError {
        JsonElement value = body().get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The token the caller sent (header or query), or null. */
    public String token() {
        String token = header("token");
        if (token == null || token.isEmpty()) {
            token = query("token");
        }
        return token == null || token.isEmpty() ? null : token;
    }

    /** The logged-in device user: no token is CODE_TOKEN_LESS, an unknown one CODE_TOKEN_INVALID. */
    public BackendState.User user() throws ApiError {
        String token = token();
        if (token == null) {
            throw new ApiError(BackendServer.CODE_TOKEN_LESS, "请先登录");
        }
        BackendState.User user = state.userByToken(token);
        if (user == null) {
            throw new ApiError(BackendServer.CODE_TOKEN_INVALID, "登录已失效，请重新登录");
        }
        return user;
    }

    /** The caller's user when it sent a token the server knows, else null. */
    public BackendState.User userOrNull() {
        String token = token();
        return token == null ? null : state.userByToken(token);
    }
}
