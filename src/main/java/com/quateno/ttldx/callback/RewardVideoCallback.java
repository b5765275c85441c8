package com.quateno.ttldx.callback;

import android.util.Log;

import com.qb.adsdk.y;

/**
 * Reward video listener: a loaded, b shown, c closed, e rewarded. Subclasses override what they
 * follow.
 */
public class RewardVideoCallback implements y.RewardVideoListener {
    private static final String TAG = "RewardVideoCallback";

    @Override
    public void a(String adId) {
        Log.d(TAG, "loaded " + adId);
    }

    @Override
    public void b(String adId) {
        Log.d(TAG, "shown " + adId);
    }

    @Override
    public void c(String adId) {
        Log.d(TAG, "closed " + adId);
    }

    @Override
    public void e(String adId) {
        Log.d(TAG, "rewarded " + adId);
    }

    @Override
    public void onError(String adId, int code, String message) {
        Log.w(TAG, adId + " error " + code + ": " + message);
    }
}
