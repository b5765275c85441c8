/*
 * Receives full-screen video ad callbacks for ResultActivity. On dismissal or on a show error it
 * calls finishIf with flag == 1, and every other callback does nothing.
 */
package com.google.zxing.client.android.activity.clean.result;

import com.qb.adsdk.callback.AdFullVideoResponse;

class ResultAdListener implements AdFullVideoResponse.AdFullVideoInteractionListener {

    final ResultActivity activity;
    /**
     * A value of 1 makes dismissal or failure finish the activity. Any other value leaves it open.
     */
    final int flag;

    ResultAdListener(ResultActivity activity, int flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public void onAdClick() {

    }

    @Override
    public void onAdShow() {

    }

    @Override
    public void onAdDismiss() {
        activity.finishIf(flag == 1);
    }

    @Override
    public void onAdShowError(int code, String message) {
        activity.finishIf(flag == 1);
    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onSkip() {

    }
}
