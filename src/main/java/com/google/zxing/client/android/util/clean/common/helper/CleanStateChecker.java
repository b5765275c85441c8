package com.google.zxing.client.android.util.clean.common.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.io.File;

/**
 * Whether a cleaning feature is worth recommending now, from the device's state.
 */
public class CleanStateChecker {
    /** Memory use (0..1) from which a boost is recommended. */
    private static final float BOOST_MEMORY_RATIO = 0.7f;

    /** Saving power is recommended while the device runs on battery. */
    public static boolean shouldSavePower(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery == null || battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == 0;
    }

    /** A boost is recommended when at least 70% of the memory is in use. */
    public static boolean shouldBoost(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem > 0 && (info.totalMem - info.availMem) >= info.totalMem * BOOST_MEMORY_RATIO;
    }

    /** A clean is recommended while the app's own cache holds files. */
    public static boolean shouldClean(Context context) {
        return cacheSize(context.getCacheDir()) > 0 || cacheSize(context.getExternalCacheDir()) > 0;
    }

    /** Bytes of the files under dir (0 for a missing directory). */
    public static long cacheSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += cacheSize(f);
            }
        }
        return size;
    }

    /** Deletes the files under dir, keeping dir itself. */
    public static void clearDir(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            clearDir(f);
            f.delete();
        }
    }
}
