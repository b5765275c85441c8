package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's remote server (API, CDN and file hosts), which can't be had here: a small HTTP server
 * on 127.0.0.1 that does the work of every endpoint the app calls, from its own state and the data file
 * stubs/data/backend.json. Replies use the envelope {code, message, data}; code 200 is success.
 *
 * Endpoints come in groups (one class each, see groups()); a group registers its paths with route(path, endpoint).
 * Start: {@code java -cp <classes:gson> backend.BackendServer [port] [data file]}, then point the app at it with
 * the system property {@code backend.url=http://127.0.0.1:<port>/}.
 */
public final class BackendServer {
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_BAD_REQUEST = 400;
    /** The token is not one the server gave, or it was replaced. */
    public static final int CODE_TOKEN_INVALID = 401;
    /** The call needs a logged-in device and came without a token. */
    public static final int CODE_TOKEN_LESS = 402;
    public static final int CODE_NOT_FOUND = 404;

    /** One endpoint: returns the envelope's data, or throws ApiError for an error envelope. */
    public interface Endpoint {
        Object handle(BackendRequest request) throws ApiError;
    }

    /** A group of endpoints, installed when the server starts. */
    public interface EndpointGroup {
        void install(BackendServer server);
    }

    /** A file answer (not wrapped in the envelope). */
    public static final class RawFile {
        final String contentType;
        final byte[] bytes;

        public RawFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Map<String, Endpoint> routes = new LinkedHashMap<>();
    private final BackendState state;
    private HttpServer server;

    private BackendServer(BackendState state) {
        this.state = state;
    }

    private static EndpointGroup[] groups() {
        return new EndpointGroup[]{
                new UserEndpoints(), new ConfigEndpoints(), new CatalogEndpoints(), new OrderEndpoints(),
                new LogEndpoints(), new FileEndpoints(), new ReportEndpoints()};
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port) with the shipped data file. */
    public static BackendServer start(int port) throws IOException {
        return start(port, BackendState.DEFAULT_DATA_FILE);
    }

    public static BackendServer start(int port, String dataFile) throws IOException {
        BackendServer backend = new BackendServer(BackendState.load(dataFile));
        for (EndpointGroup group : groups()) {
            group.install(backend);
        }
        backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        backend.server.createContext("/", backend::serve);
        backend.server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        backend.server.start();
        return backend;
    }

    /** Registers an endpoint under its path (no leading slash, e.g. "dzldx/api/login/v2/login"). */
    public void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL to put in the backend.url setting. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public BackendState state() {
        return state;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            BackendRequest request = new BackendRequest(exchange, state);
            Endpoint endpoint = routes.get(request.path());
            if (endpoint == null && request.path().startsWith("files/")) {
                endpoint = routes.get("files/");
            }
            int status = 200;
            JsonObject envelope = new JsonObject();
            Object data = null;
            if (endpoint == null) {
                status = 404;
                envelope.addProperty("code", CODE_NOT_FOUND);
                envelope.addProperty("message", "接口不存在: " + request.path());
            } else {
                try {
                    synchronized (state) {
                        data = endpoint.handle(request);
                    }
                    envelope.addProperty("code", CODE_SUCCESS);
                    envelope.addProperty("message", "success");
                } catch (ApiError e) {
                    status = e.code == CODE_NOT_FOUND ? 404 : 200;
                    envelope.addProperty("code", e.code);
                    envelope.addProperty("message", e.getMessage());
                }
            }
            if (data instanceof RawFile) {
                send(exchange, status, ((RawFile) data).contentType, ((RawFile) data).bytes);
                return;
            }
            envelope.add("data", GSON.toJsonTree(data));
            send(exchange, status, "application/json; charset=utf-8",
                    GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer backend = args.length > 1 ? start(port, args[1]) : start(port);
        System.out.println("backend replacement at " + backend.url());
    }
}
