/*
 * Listens to the launch interstitial that HomeAdCallback shows. On show it posts a window event
 * that cancels AC_Main's delayed-ad timers and raises the showing flags. On dismiss or a show
 * error it posts the opposite event to restart the timers, clears AdHelper.adShowing, sets
 * homePopupShown and may open the member popup.
 */
package com.quateno.activity;

import android.text.TextUtils;

import com.common.android.library_common.util_common.eventtype.ET_WindowTouch;
import com.quateno.bean.clean.AppConstant;
import com.quateno.utils.AdHelper;
import com.qb.adsdk.callback.AdInterstitialResponse;

import org.greenrobot.eventbus.EventBus;

class AdInterstitialListener implements AdInterstitialResponse.AdInterstitialInteractionListener {
    final HomeAdCallback owner;

    AdInterstitialListener(HomeAdCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onAdShow() {
        EventBus.getDefault().post(new ET_WindowTouch(ET_WindowTouch.TASK_REMOVE_TOUCH_WINDOW));
        // 广告展示中
        AdHelper.adShowing = true;
        // INTER_AD_SHOW is raised here and not cleared anywhere in this class.
        AppConstant.INTER_AD_SHOW = true;
    }

    @Override
    public void onAdDismiss() {
        EventBus.getDefault().post(new ET_WindowTouch(ET_WindowTouch.TASK_TOUCH_WINDOW));
        // 广告关闭
        AdHelper.adShowing = false;
        owner.mainActivity.homePopupShown = true;
        // For the special device group the popup also needs a non-empty price, which exists only
        // after showHomePopup has run; other groups go straight to the date check.
        if (owner.specialDeviceGroup) {
            if (!TextUtils.isEmpty(owner.mainActivity.popupPrice)) {
                if (owner.mainActivity.shouldShowBottomDialog()) owner.mainActivity.showVipPopup();
            }
        } else {
            if (owner.mainActivity.shouldShowBottomDialog()) owner.mainActivity.showVipPopup();
        }
    }

    @Override
    public void onAdShowError(int code, String message) {
        // Handled the same as a dismissal, so a failed show still restarts the timers and lets the
        // popup proceed.
        EventBus.getDefault().post(new ET_WindowTouch(ET_WindowTouch.TASK_TOUCH_WINDOW));
        // 广告关闭
        AdHelper.adShowing = false;
        owner.mainActivity.homePopupShown = true;
        if (owner.specialDeviceGroup) {
            if (!TextUtils.isEmpty(owner.mainActivity.popupPrice)) {
                if (owner.mainActivity.shouldShowBottomDialog()) owner.mainActivity.showVipPopup();
            }
        } else {
            if (owner.mainActivity.shouldShowBottomDialog()) owner.mainActivity.showVipPopup();
        }
    }

    @Override
    public void onAdClick() {
        // 广告点击
    }
}
