package com.quateno.utils;

import android.os.Environment;

import com.common.android.library_common.application.BaseApplication;

import java.io.File;

/**
 * The wallpaper files the detail screen caches: "&lt;md5 of the url&gt;.ldx" in the app's external
 * Downloads files dir (FG_Wallpager_Detail_Recycle.cacheFileName, shared with the player cache).
 */
public class WallpaperCacheUtil {
    private static final String CACHE_SUFFIX = ".ldx";

    /** Deletes every cached wallpaper file; other files of the folder stay. */
    public static void clearCache() {
        File dir = BaseApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(CACHE_SUFFIX)) {
                file.delete();
            }
        }
    }
}
