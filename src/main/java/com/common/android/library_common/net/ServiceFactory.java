package com.common.android.library_common.net;

import com.quateno.utils.network.RequestInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the app's servers: Gson bodies, one OkHttp client that adds the logged-in
 * uid and token (RequestInterceptor).
 * <p>
 * The system property {@value #BACKEND_URL} (e.g. {@code http://127.0.0.1:8080/}) sends every request to that
 * scheme, host and port instead of the host the code names; unset, the code's URLs stay.
 */
public class ServiceFactory {
    public static final String BACKEND_URL = "backend.url";

    private static OkHttpClient client;

    public static <T> T create(Class<T> service, String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(resolveUrl(baseUrl))
                .client(getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service);
    }

    /** The URL with the scheme, host and port of the backend.url setting when it is set. */
    public static String resolveUrl(String url) {
        String backend = System.getProperty(BACKEND_URL);
        if (backend == null || backend.isEmpty()) {
            return url;
        }
        HttpUrl target = HttpUrl.get(backend);
        return HttpUrl.get(url).newBuilder()
                .scheme(target.scheme()).host(target.host()).port(target.port())
                .build().toString();
    }

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(new RequestInterceptor())
                    .build();
        }
        return client;
    }
}
