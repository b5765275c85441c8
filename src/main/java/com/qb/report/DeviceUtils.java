/*
 * Static helpers that the report code uses to describe the running process, the screen and the
 * network. Each read that touches a system service catches failure and returns a fixed value (""
 * or "NULL") instead of throwing.
 */
package com.qb.report;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Surface;

import java.util.List;

/**
 * Process, screen and network helpers of the report component.
 */
public class DeviceUtils {

    /**
     * Name of the current process, or "" when it cannot be read.
     */
    public static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P the static Application.getProcessName is tried first; an empty result
            // falls through to scanning running processes.
            String name = Application.getProcessName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // On newer versions getRunningAppProcesses lists at least the caller's own processes,
            // which is enough to find this pid.
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    // The match is by pid because several processes of one app can run under the
                    // same package.
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        } catch (Exception e) {
            // unknown
        }
        return "";
    }

    /**
     * True when the named process is the app's main process (the application's process name, by
     * default the package name); an unknown name counts as main.
     */
    public static boolean isMainProcess(Context context, String mainProcessName) {
        if (TextUtils.isEmpty(mainProcessName)) {
            return true;
        }
        String main = context.getApplicationInfo().processName;
        // Compares against the manifest process name, or the package name when that is empty. For
        // example, a mainProcessName of "com.x" with an empty processName and package "com.x"
        // gives true.
        return mainProcessName.equals(TextUtils.isEmpty(main) ? context.getPackageName() : main);
    }

    /**
     * Same elements in the same order; null counts as empty.
     */
    public static boolean isSameList(List<String> a, List<String> b) {
        boolean aEmpty = a == null || a.isEmpty();
        boolean bEmpty = b == null || b.isEmpty();
        // If either side is empty, the two count as equal only when both are. For example, null
        // and an empty list give true, while null and ["a"] give false.
        if (aEmpty || bEmpty) {
            return aEmpty == bEmpty;
        }
        return a.equals(b);
    }

    /**
     * Width in the display's natural orientation: the sides swap when rotated by 90 or 270 degrees.
     */
    public static int screenWidth(int rotation, int width, int height) {
        // For example, a portrait panel reported rotated 90 degrees as width 1920 and height 1080
        // gives back 1080.
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270 ? height : width;
    }

    public static int screenHeight(int rotation, int width, int height) {
        // Mirror of screenWidth: rotation 90 with width 1920 returns 1920.
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270 ? width : height;
    }

    /**
     * "WIFI", "2G", "3G", "4G", "5G", "MOBILE" (another mobile type) or "NULL" without a network.
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active network and a network not yet connected both map to "NULL".
            if (info == null || !info.isConnected()) {
                return "NULL";
            }
            // Any non-Wi-Fi type falls to the subtype switch, where an unknown subtype (0) yields
            // "MOBILE".
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "4G";
                // NETWORK_TYPE_NR is a compile-time int and is inlined, so older devices simply
                // never report it.
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                default:
                    return "MOBILE";
            }
        } catch (Exception e) {
            // A SecurityException without ACCESS_NETWORK_STATE, or any other failure, reports
            // "NULL", the same as no network.
            return "NULL";
        }
    }
}
