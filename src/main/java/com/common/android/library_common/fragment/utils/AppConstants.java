package com.common.android.library_common.fragment.utils;

/**
 * Preference keys of the "mine" screen.
 */
public class AppConstants {
    public static final String WALLPAPER_VOLUME = "WALLPAPER_VOLUME";
    public static final String LOGOUT_FLAG = "LOGOUT_FLAG";
}
