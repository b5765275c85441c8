/*
 * Both rapid-click checks share one static timestamp, so calling either resets the window for
 * both. The status bar height is read from the context captured when the class loads.
 */
package com.quateno.utils;

import android.content.Context;

import com.common.android.library_common.application.BaseApplication;

public class ClickUtils {
    /**
     * Read once when the class is first used, so BaseApplication must already hold a context by
     * then.
     */
    private static Context appContext = BaseApplication.getContext();
    private static final int clickIntervalMs = 1000;
    /**
     * Starts at 0, so the first check always returns false.
     */
    private static long lastClickTime;

    public static boolean isRapidClickWithin(int intervalMs) {
        long currentTimeMillis = System.currentTimeMillis();
        boolean isRapid = currentTimeMillis - lastClickTime < intervalMs;
        // This is updated even when the click counts as rapid, so taps every 800 ms against 1000
        // keep returning true.
        lastClickTime = currentTimeMillis;
        return isRapid;
    }

    public static boolean isRapidClick() {
        long currentTimeMillis = System.currentTimeMillis();
        boolean isRapid = currentTimeMillis - lastClickTime < clickIntervalMs;
        lastClickTime = currentTimeMillis;
        return isRapid;
    }

    public static int getStatusBarHeight() {
        int identifier = appContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            return appContext.getResources().getDimensionPixelSize(identifier);
        }
        // Returns -1 when the platform has no status_bar_height dimen.
        return -1;
    }
}
