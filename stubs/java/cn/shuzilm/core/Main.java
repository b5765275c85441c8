// Stand-in for the Shuzilm device-id SDK: the vendor's id service is not rebuilt. The id it hands out is
// the MD5 of this device's ANDROID_ID and the app's package, stable per device and app; it keeps the
// key and the last query and logs them.
package cn.shuzilm.core;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Main {
    private static final String TAG = "shuzilm";
    private static volatile String apiKey;

    public static void init(Context context, String key) {
        apiKey = key;
        Log.i(TAG, "init");
    }

    public static void getQueryID(final Context context, final String channel, final String message, int option, final Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                String id = md5(androidId + "/" + context.getPackageName());
                Log.i(TAG, "query id for channel " + channel + ": " + id);
                listener.handler(id);
            }
        }, "shuzilm-query").start();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
