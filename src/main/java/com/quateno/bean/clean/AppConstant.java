package com.quateno.bean.clean;

/**
 * Process-wide flags.
 */
public class AppConstant {
    /**
     * Set when an interstitial ad was shown; the home tab clears it.
     */
    public static boolean INTER_AD_SHOW = false;
}
