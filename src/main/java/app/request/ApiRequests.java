/*
 * Static helpers that build a RequestApi service for a base URL through ServiceFactory and pass
 * the resulting call to the inherited request method, along with the caller's callback, priority
 * flag and subject tag. Each helper first restores both base URL fields. Config, update and init
 * requests go to the API address, and CDN data goes to the CDN address.
 */
package app.request;

import android.content.Context;

import com.common.android.library_common.callback.ResponseCallback;
import com.common.android.library_common.net.ResponseData;
import com.common.android.library_common.net.ServiceFactory;
import com.quateno.bean.HM_Version;

import rx.subjects.PublishSubject;

import app.HttpApiBase;

public class ApiRequests extends HttpApiBase {

	/**
	 * Package-visible and mutable, so code in this package can point requests elsewhere, but only
	 * until the next resetUrls call.
	 */
	static String apiBaseUrl = "https://api.example/";
	static String cdnBaseUrl = "https://cdn-api.example/";

	// 重置接口地址
	protected static void resetUrls(){
		apiBaseUrl = "https://api.example/";
		cdnBaseUrl = "https://cdn-api.example/";
	}

	public static void requestConfig(Context ctx, ResponseCallback p_callback, boolean p_is_priority, PublishSubject<ResponseData> p_tag) {
		// Runs before the service is built, so any change to the fields since the last request is
		// undone here.
		resetUrls();
		request(ctx, ServiceFactory.create(RequestApi.class,apiBaseUrl).getConfig(), p_callback, p_is_priority, p_tag);
	}

	public static void requestUpdate(Context ctx,String version, ResponseCallback p_callback, boolean p_is_priority, PublishSubject<ResponseData> p_tag) {
		resetUrls();
		HM_Version versionM_ = new HM_Version();
		versionM_.setAppVersion(version);

		// The platform is always sent as the fixed string ANDROID, together with the caller's
		// version.
		request(ctx, ServiceFactory.create(RequestApi.class,apiBaseUrl).checkVersion("ANDROID",version), p_callback, p_is_priority, p_tag);
	}

	public static void requestInit(Context ctx, ResponseCallback p_callback, boolean p_is_priority, PublishSubject<ResponseData> p_tag) {
		resetUrls();
		request(ctx, ServiceFactory.create(RequestApi.class,apiBaseUrl).init(), p_callback, p_is_priority, p_tag);
	}

	public static void requestCdnData(Context ctx,
									  String p_device_id,
									  String p_app_id,
									  String p_channel_id,
									  String p_app_version,
									  String p_base_country_code,
									  ResponseCallback p_callback,
									  boolean p_is_priority,
									  PublishSubject<ResponseData> p_tag) {
		resetUrls();
		// The five identifiers are passed to getCdnData in this order, so callers must keep them
		// matched to its parameters.
		request(ctx, ServiceFactory.create(RequestApi.class,cdnBaseUrl)
				.getCdnData(p_device_id,p_app_id,p_channel_id,p_app_version,p_base_country_code), p_callback, p_is_priority, p_tag);
	}
}
