// Stand-in for the vendor ad SDK (com.qb.adsdk): a loaded ad, of whatever kind.
package com.qb.adsdk.callback;

public interface AdResponse {

    /** Puts the unused ad back into the SDK cache, so the next load for its position gets it at once. */
    void storeToCache();
}
