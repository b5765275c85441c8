package common.net.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Small blocking HTTP client. Method 0 is GET, 1 is POST; a body is sent as JSON. When the system
 * property "backend.url" is set (e.g. "http://127.0.0.1:8080"), the scheme, host and port of every
 * request are replaced by it, and the path and query stay.
 */
public class HttpClient {

    public static final String BACKEND_URL = "backend.url";

    private static final int TIMEOUT_MS = 15000;

    public HttpResponse execute(HttpRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(resolve(request.getUrl())).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(request.getMethod() == 1 ? "POST" : "GET");
            byte[] body = request.getBody();
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            HttpResponse response = new HttpResponse();
            response.code = connection.getResponseCode();
            InputStream in = response.code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            response.body = new ResponseBody(in == null ? new byte[0] : readAll(in));
            return response;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Applies the "backend.url" setting to a request URL.
     */
    public static String resolve(String url) {
        String backend = System.getProperty(BACKEND_URL);
        if (backend == null || backend.isEmpty()) {
            return url;
        }
        URI target = URI.create(url);
        String rest = target.getRawPath() == null ? "" : target.getRawPath();
        if (target.getRawQuery() != null) {
            rest += "?" + target.getRawQuery();
        }
        return (backend.endsWith("/") ? backend.substring(0, backend.length() - 1) : backend) + rest;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    public interface HttpRequest {
        void setUrl(String url);

        String getUrl();

        void setBody(byte[] body);

        byte[] getBody();

        void setMethod(int method);

        int getMethod();
    }

    public static class HttpRequestImpl implements HttpRequest {
        private String url;
        private byte[] body;
        private int method;

        @Override
        public void setUrl(String url) {
            this.url = url;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public void setBody(byte[] body) {
            this.body = body;
        }

        @Override
        public byte[] getBody() {
            return body;
        }

        @Override
        public void setMethod(int method) {
            this.method = method;
        }

        @Override
        public int getMethod() {
            return method;
        }
    }

    public static class HttpResponse {
        public int code;
        private ResponseBody body;

        public ResponseBody body() {
            return body;
        }
    }

    public static class ResponseBody {
        private final byte[] bytes;

        ResponseBody(byte[] bytes) {
            this.bytes = bytes;
        }

        public String string() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }
}
