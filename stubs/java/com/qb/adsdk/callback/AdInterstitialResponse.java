// Stand-in for the vendor ad SDK (com.qb.adsdk): a loaded interstitial ad.
package com.qb.adsdk.callback;

import android.app.Activity;

public interface AdInterstitialResponse extends AdResponse {

    void show(Activity activity, AdInterstitialInteractionListener listener);

    interface AdInterstitialInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdDismiss();

        void onAdShowError(int code, String message);
    }
}
