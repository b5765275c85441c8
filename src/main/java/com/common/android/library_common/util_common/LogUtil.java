/*
 * Writes debug-level logcat lines, either under the tag "LogUtil" or under a given tag; logTag and
 * debug only forward to log.
 */
package com.common.android.library_common.util_common;

import android.util.Log;

/**
 * Debug logging for the app's own code.
 */
public class LogUtil {
    private static final String TAG = "LogUtil";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logTag(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String msg) {
        log(msg);
    }
}
