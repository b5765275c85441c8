/*
 * Only logs the loaded count and any error. Subclasses override a to take the ads and onError to
 * react to failures.
 */
package com.quateno.ttldx.callback;

import android.util.Log;

import com.qb.adsdk.y;

import java.util.List;

/**
 * Draw video ad listener; subclasses take the loaded ads.
 */
public class DrawVideoAdCallback implements y.DrawVideoListener {

    @Override
    public void a(List<y.d_2> ads) {
        Log.d("DrawVideoAdCallback", "loaded " + ads.size());
    }

    @Override
    public void onError(String adId, int code, String message) {
        Log.w("DrawVideoAdCallback", adId + " error " + code + ": " + message);
    }
}
