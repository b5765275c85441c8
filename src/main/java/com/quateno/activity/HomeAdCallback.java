/*
 * Handles the launch interstitial request made in AC_Main.showLaunchAd, keeping the activity and
 * the device group captured at that moment. A non-null response on a live activity is shown with
 * an AdInterstitialListener, which runs the popup check after the ad. callback() runs the same
 * check directly.
 */
package com.quateno.activity;

import android.text.TextUtils;

import com.quateno.utils.AdHelper;
import com.qb.adsdk.callback.AdInterstitialResponse;
import com.qb.adsdk.callback.AdResponse;

class HomeAdCallback implements AdHelper.AdResultCallback {
    final AC_Main mainActivity;
    final boolean specialDeviceGroup;

    HomeAdCallback(AC_Main activity, boolean specialDeviceGroup) {
        this.mainActivity = activity;
        this.specialDeviceGroup = specialDeviceGroup;
    }

    @Override
    public void onResponse(AdResponse response) {
        // For a null response or a finishing activity this method shows nothing and sets no flag.
        if (response == null) {
            return;
        }
        if (mainActivity.isFinishing()) {
            return;
        }
        AdInterstitialResponse adInterstitialResponse = (AdInterstitialResponse) response;
        adInterstitialResponse.show(mainActivity, new AdInterstitialListener(this));
    }

    @Override
    public void callback() {
        mainActivity.homePopupShown = true;
        if (specialDeviceGroup) {
            if (!TextUtils.isEmpty(mainActivity.popupPrice)) {
                if (mainActivity.shouldShowBottomDialog()) mainActivity.showVipPopup();
            }
        } else {
            if (mainActivity.shouldShowBottomDialog()) mainActivity.showVipPopup();
        }
    }
}
