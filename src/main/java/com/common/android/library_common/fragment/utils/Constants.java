package com.common.android.library_common.fragment.utils;

/**
 * Preference keys, analytics labels and ad positions of the detail screens.
 */
public class Constants {
    /** The same file and key as the main screen's ad config. */
    public static final String SP_AD_CONFIG = CommonConstants.SP_AD_CONFIG;
    public static final String KEY_AD_CONFIG = CommonConstants.KEY_AD_CONFIG;

    public static final String SP_WALLPAPER = "SP_WALLPAPER";
    public static final String KEY_VIDEO_WALLPAPER_PATH = "KEY_VIDEO_WALLPAPER_PATH";
    public static final String KEY_USED_FREE_COUNT = "KEY_USED_FREE_COUNT";
    public static final String KEY_CACHED_WALLPAPER_LIST = "KEY_CACHED_WALLPAPER_LIST";
    public static final String KEY_SWIPE_GUIDE_SHOWN = "KEY_SWIPE_GUIDE_SHOWN";

    /** Analytics source of a dynamic or a static wallpaper. */
    public static final String LABEL_DYNAMIC = "dynamic";
    public static final String LABEL_STATIC = "static";

    // Ad positions passed to the ad SDK.
    public static final String AD_POS_NATIVE_STATIC = "detail_native_static";
    public static final String AD_POS_NATIVE_DYNAMIC = "detail_native_dynamic";
    public static final String AD_POS_DRAW_STATIC = "detail_draw_static";
    public static final String AD_POS_DRAW_DYNAMIC = "detail_draw_dynamic";
    public static final String AD_POS_REWARD_VIDEO = "detail_reward_video";

    // Ad types passed to AdHelper.
    public static final int AD_POS_FULL_VIDEO_BACK = 3;
    public static final int AD_POS_FULL_VIDEO_SWITCH = 4;
    public static final int AD_POS_REWARD_UNLOCK = 5;
}
