package com.common.android.library_common.util_common;

import android.os.SystemClock;

/**
 * Tap guard of the common screens: a tap is allowed when a second has passed since the last
 * allowed one. It keeps its own clock, apart from com.quateno.utils.ClickUtils, so a guarded tap
 * that leads on to a ClickUtils check (the VIP float to VipFragment.startPurchase) passes both.
 */
public class ClickUtil {
    private static final long INTERVAL_MS = 1000;
    private static long lastClickTime = -INTERVAL_MS;

    public static synchronized boolean canClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
