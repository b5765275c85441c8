// Stand-in for the vendor ad SDK (com.qb.adsdk): a loaded native express (template) ad.
package com.qb.adsdk.callback;

import android.view.ViewGroup;

public interface AdNativeExpressResponse extends AdResponse {

    /** Renders the ad into the container, replacing what it held. */
    void show(ViewGroup container);
}
