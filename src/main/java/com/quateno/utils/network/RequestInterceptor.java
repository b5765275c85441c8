package com.quateno.utils.network;

import android.text.TextUtils;

import com.common.android.library_common.application.BaseApplication;
import com.common.android.library_common.util_common.SPreferenceManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends the logged-in user's uid and token (stored by the login in "USER_INFO") as the headers
 * "uid" and "token" of every request.
 */
public class RequestInterceptor implements Interceptor {

    public static final String HEADER_UID = "uid";
    public static final String HEADER_TOKEN = "token";

    @Override
    public Response intercept(Chain chain) throws IOException {
        SPreferenceManager userInfo = new SPreferenceManager(BaseApplication.getContext(), "USER_INFO");
        String uid = userInfo.getString("S_USER_PASSPORTID", "");
        String token = userInfo.getString("S_USER_TOKEN", "");
        Request.Builder builder = chain.request().newBuilder();
        if (!TextUtils.isEmpty(uid)) {
            builder.header(HEADER_UID, uid);
        }
        if (!TextUtils.isEmpty(token)) {
            builder.header(HEADER_TOKEN, token);
        }
        return chain.proceed(builder.build());
    }
}
