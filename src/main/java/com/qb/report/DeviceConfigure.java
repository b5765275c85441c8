/*
 * Keeps a process-wide map from key to string, guarded by its own lock, plus per-key lists of
 * callbacks waiting for a value. put stores a value and drains its waiters outside the lock; get
 * either answers from the map or queues the callback, so each waiter fires once. The getters give
 * empty text for an absent key. IMEI reads go straight to TelephonyManager when READ_PHONE_STATE
 * is granted.
 */
package com.qb.report;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Device identities: the values the creators produce ("did", "oaid") and the ones read from the
 * system (IMEI, Android ID). The device id also becomes the $deviceId property.
 */
public class DeviceConfigure {

    public interface Callback {
        void onValue(String value);
    }

    private static final Map<String, String> values = new HashMap<>();
    private static final Map<String, List<Callback>> waiting = new HashMap<>();

    /**
     * Each creator's create runs on the caller's thread in argument order; the values arrive later
     * through Creator.save.
     */
    public static void startCreate(Creator... creators) {
        for (Creator creator : creators) {
            creator.create();
        }
    }

    public static void put(String key, String value) {
        List<Callback> callbacks;
        synchronized (values) {
            values.put(key, value);
            // Waiters are taken out under the same lock as the store. A concurrent get therefore
            // either sees the value or is already in the removed list, so no waiter is missed.
            callbacks = waiting.remove(key);
        }
        if ("did".equals(key)) {
            Properties.setProperty("$deviceId", value);
        }
        // Callbacks run outside the lock, so a slow callback does not hold up other threads
        // reading or writing values.
        if (callbacks != null) {
            for (Callback callback : callbacks) {
                callback.onValue(value);
            }
        }
    }

    /**
     * Calls back at once when the value is known, otherwise when it is put.
     */
    public static void get(String key, Callback callback) {
        String value;
        synchronized (values) {
            value = values.get(key);
            if (value == null) {
                List<Callback> callbacks = waiting.get(key);
                if (callbacks == null) {
                    callbacks = new ArrayList<>();
                    waiting.put(key, callbacks);
                }
                callbacks.add(callback);
                return;
            }
        }
        callback.onValue(value);
    }

    private static String value(String key) {
        synchronized (values) {
            String value = values.get(key);
            return value == null ? "" : value;
        }
    }

    public static String getOaid() {
        return value("oaid");
    }

    /**
     * The IMEI where the phone permission allows reading it, otherwise the device id ("did").
     */
    public static String getImei(Context context) {
        String imei = readImei(context, 0);
        // An empty IMEI (no permission, a failure or null) falls back to "did", which is itself
        // empty text until it is put.
        return TextUtils.isEmpty(imei) ? value("did") : imei;
    }

    public static String getImei2(Context context) {
        return readImei(context, 1);
    }

    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String readImei(Context context, int slot) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei;
            // getImei(slot) exists from API 26. Earlier versions read only slot 0 through
            // getDeviceId, and slot 1 gives empty text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = tm.getImei(slot);
            } else {
                imei = slot == 0 ? tm.getDeviceId() : "";
            }
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
