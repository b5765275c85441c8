// Stand-in for the vendor ad SDK (com.qb.adsdk): the result of a load.
package com.qb.adsdk.callback;

public interface AdLoadListener<T> {
    void onLoaded(T ad);

    void onError(String id, int code, String message);
}
