package com.quateno.ttldx.callback;

import android.util.Log;

import com.qb.adsdk.y;

import java.util.List;

/**
 * Native express ad listener with named callbacks: loaded ads go to onAdLoaded, a load error to
 * onAdError. Show, click and close are not followed.
 */
public abstract class AdLoadCallback implements y.j {

    public abstract void onAdLoaded(List<y.i> adList);

    public void onAdError(String content) {
        Log.w("AdLoadCallback", "express ad error: " + content);
    }

    @Override
    public void a(List<y.i> ads) {
        onAdLoaded(ads);
    }

    @Override
    public void a(String adId) {
    }

    @Override
    public void b(String adId) {
    }

    @Override
    public void c(String adId) {
    }

    @Override
    public void onError(String adId, int code, String message) {
        onAdError(message);
    }
}
