package com.quateno.activity;

import android.content.Intent;
import android.os.Bundle;

import com.common.android.library_common.util_common.SPreferenceManager;
import com.common.android.library_common.util_ui.AC_Base;
import com.qb.adsdk.callback.AdInterstitialResponse;
import com.qb.adsdk.callback.AdResponse;
import com.quateno.ttldx.AppStateManager;
import com.quateno.utils.AdHelper;

/**
 * The launcher. It marks the splash shown while it is up (App checks the mark when a screen comes to
 * the foreground). A cold start goes on to the main screen. A hot start (App opens it with
 * {@link #EXTRA_LAUNCH_FLAG} when the app comes back after the ad config's interval) shows the
 * splash ad over the screen the user left and finishes back to that screen.
 */
public class LaunchActivity extends AC_Base {
    public static final String EXTRA_LAUNCH_FLAG = "extra_launch_flag";
    /** The ad type of the splash (the home interstitial's, as AC_Main's hot-start ad). */
    private static final int SPLASH_AD_TYPE = 273;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launcher is the splash: until it is destroyed this keeps App from opening a second
        // one (on a cold start, when the main screen comes to the foreground).
        AppStateManager.getInstance().setSplashShown(true);
        if (!getIntent().getBooleanExtra(EXTRA_LAUNCH_FLAG, false)) {
            startActivity(new Intent(this, AC_Main.class));
            finish();
            return;
        }
        // VIP users get no hot-start ad, as on the main screen.
        if (new SPreferenceManager(this, "USER_INFO").getBoolean("isVip", false)) {
            finish();
            return;
        }
        AdHelper.loadAd(this, SPLASH_AD_TYPE, new AdHelper.AdResultCallback() {
            @Override
            public void onResponse(AdResponse response) {
                if (isFinishing()) {
                    response.storeToCache();
                    return;
                }
                ((AdInterstitialResponse) response).show(LaunchActivity.this, new AdInterstitialResponse.AdInterstitialInteractionListener() {
                    @Override
                    public void onAdShow() {
                        AdHelper.adShowing = true;
                    }

                    @Override
                    public void onAdClick() {
                    }

                    @Override
                    public void onAdDismiss() {
                        AdHelper.adShowing = false;
                        finish();
                    }

                    @Override
                    public void onAdShowError(int code, String message) {
                        AdHelper.adShowing = false;
                        finish();
                    }
                });
            }

            @Override
            public void callback() {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppStateManager.getInstance().setSplashShown(false);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
