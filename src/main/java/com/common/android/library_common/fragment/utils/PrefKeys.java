package com.common.android.library_common.fragment.utils;

/**
 * Preference keys of the clean screens.
 */
public class PrefKeys {
    public static final String BATTERY_CLEAN_APP_COUNT = "BATTERY_CLEAN_APP_COUNT";
}
