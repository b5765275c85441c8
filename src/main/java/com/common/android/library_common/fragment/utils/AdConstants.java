package com.common.android.library_common.fragment.utils;

/**
 * Ad types passed to AdHelper by the VIP screen and the app's dialogs.
 */
public class AdConstants {
    public static final int VIP_REWARD_VIDEO = 6;
    public static final int DIALOG_NATIVE_AD = 7;
    public static final int SUCCESS_DIALOG_NATIVE_AD = 8;
}
