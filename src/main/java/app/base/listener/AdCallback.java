package app.base.listener;

import android.util.Log;

/**
 * Reward video callback of AdHelper.showRewardVideo. Subclasses override what they follow and
 * call super.
 */
public class AdCallback {
    private static final String TAG = "AdCallback";

    public void onLoadFailed(String adId, int code, String message) {
        Log.w(TAG, "load failed " + adId + " " + code + ": " + message);
    }

    public void onAdShowError(int code, String message) {
        Log.w(TAG, "show error " + code + ": " + message);
    }

    public void onAdShow() {
    }

    public void onReward() {
    }

    public void onAdDismiss() {
    }
}
