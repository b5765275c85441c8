// Stand-in for the Umeng share SDK's UMShareAPI: sign-in is not rebuilt; getPlatformInfo authorises the
// platform and answers (on the main looper) with a new one-time auth code under "code", which the server
// turns into a login; it keeps which platforms are authorised in this process and forgets one on deleteOauth.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class UMShareAPI {
    /** The action code of a removed authorisation. */
    public static final int ACTION_DELETE = 1;
    /** The action code of a sign-in that gave the user's info. */
    public static final int ACTION_GET_PROFILE = 2;
    private static UMShareAPI instance;
    private final Set<SHARE_MEDIA> authorized = Collections.synchronizedSet(EnumSet.noneOf(SHARE_MEDIA.class));

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        authorized.remove(platform);
        Log.i("UMShareAPI", "authorisation removed: " + platform);
        if (listener != null) {
            listener.onComplete(platform, ACTION_DELETE, Collections.<String, String>emptyMap());
        }
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        authorized.add(platform);
        final Map<String, String> data = new HashMap<>();
        data.put("code", UUID.randomUUID().toString().replace("-", ""));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_GET_PROFILE, data);
            }
        });
    }
}
