// Stand-in for the vendor ad SDK's static loader (com.qb.adsdk.b0, obfuscated name). See y for what the
// stand-in's ads are.
package com.qb.adsdk;

import android.app.Activity;

import com.qb.adsdk.callback.AdLoadListener;
import com.qb.adsdk.callback.AdNativeExpressResponse;
import com.qb.adsdk.callback.AdResponse;

import java.util.List;

public final class b0 {
    private b0() {
    }

    /** Loads native express ads for a position. */
    public static void e(Activity activity, String position, x params, AdLoadListener<List<AdNativeExpressResponse>> listener) {
        y.w().loadNativeExpress(position, params, listener);
    }

    /** Loads an interstitial or full-screen video ad for a position (the position's kind decides). */
    public static void loadScreenAd(Activity activity, String position, AdLoadListener<AdResponse> listener) {
        y.w().loadScreenAd(position, listener);
    }
}
