package com.common.android.library_common.fragment.utils;

/**
 * Preference files, keys and ad positions of the main screen and the application.
 */
public class CommonConstants {
    /** Preferences file holding the CDN ad config. */
    public static final String SP_AD_CONFIG = "SP_AD_CONFIG";
    /** The ad config JSON in {@link #SP_AD_CONFIG}. */
    public static final String KEY_AD_CONFIG = "KEY_AD_CONFIG";

    // Keys in the "sugarBean" file.
    public static final String KEY_APP_EXIT = "KEY_APP_EXIT";
    public static final String KEY_LAST_OPEN_DATE = "KEY_LAST_OPEN_DATE";
    public static final String KEY_DAILY_COUNT = "KEY_DAILY_COUNT";
    public static final String HOT_START_DISABLED_KEY = "HOT_START_DISABLED_KEY";

    /** Ad position of the native ad in the exit dialog. */
    public static final String POS_EXIT_AD = "exit_native";
}
