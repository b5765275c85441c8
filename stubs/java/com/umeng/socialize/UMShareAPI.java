// Stand-in for the Umeng share SDK's UMShareAPI: sign-in is not rebuilt; it keeps which platforms are
// authorised in this process and forgets one on deleteOauth.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public class UMShareAPI {
    /** The action code of a removed authorisation. */
    public static final int ACTION_DELETE = 1;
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
}
