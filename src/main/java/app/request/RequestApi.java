/*
 * Retrofit interface whose paths are relative to the base URL of the Retrofit instance that builds
 * it; each method returns an unexecuted Call whose body is an HttpResult envelope.
 */
package app.request;

import com.common.android.library_common.http.bean.BN_BaseObj;
import com.common.android.library_common.http.bean.HttpResult;
import com.quateno.bean.ad.BN_AdConfig;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The config, version, init and CDN ad-config endpoints that ApiRequests calls.
 */
public interface RequestApi {

    /**
     * Config comes back as string key-value pairs.
     */
    @GET("api/app/config")
    Call<HttpResult<Map<String, String>>> getConfig();

    /** latestVersion, needUpdate ("true"/"false"), url and desc. */
    @GET("api/app/checkVersion")
    Call<HttpResult<Map<String, String>>> checkVersion(@Query("platform") String platform, @Query("version") String version);

    /**
     * A POST with no request body.
     */
    @POST("api/app/init")
    Call<HttpResult<BN_BaseObj>> init();

    /**
     * Five query parameters; Retrofit leaves out any that is null.
     */
    @GET("api/cdn/adConfig")
    Call<HttpResult<BN_AdConfig>> getCdnData(@Query("deviceId") String deviceId,
                                              @Query("appId") String appId,
                                              @Query("channelId") String channelId,
                                              @Query("appVersion") String appVersion,
                                              @Query("baseCountryCode") String baseCountryCode);
}
