// Stand-in for the vendor ad SDK (com.qb.adsdk): a loaded full-screen video ad.
package com.qb.adsdk.callback;

import android.app.Activity;

public interface AdFullVideoResponse extends AdResponse {

    void show(Activity activity, AdFullVideoInteractionListener listener);

    interface AdFullVideoInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdDismiss();

        void onAdShowError(int code, String message);

        void onVideoComplete();

        void onSkip();
    }
}
