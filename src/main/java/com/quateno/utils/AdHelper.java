package com.quateno.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;
import android.view.ViewGroup;

import com.qb.adsdk.b0;
import com.qb.adsdk.callback.AdInterstitialResponse;
import com.qb.adsdk.callback.AdLoadListener;
import com.qb.adsdk.callback.AdResponse;
import com.qb.adsdk.y;
import com.quateno.ttldx.callback.AdLoadCallback;
import com.quateno.ttldx.callback.RewardVideoCallback;

import java.util.List;

import app.base.listener.AdCallback;

/**
 * The app's ad facade over the ad SDK. Ad types are the app's int positions (the SDK takes them as
 * strings). A load hands its ad to AdResultCallback.onResponse; when no ad can be had, callback()
 * runs instead so the caller goes on without one. adShowing is true while a full-screen ad is on
 * screen.
 */
public class AdHelper {
    private static final String TAG = "AdHelper";
    /** The interstitial type of the home screen (AC_Main's launch and hot-start interstitials). */
    static final int HOME_INTERSTITIAL = 273;

    public static boolean adShowing;

    public interface AdResultCallback {
        void onResponse(AdResponse response);

        void callback();
    }

    public static void loadAd(Activity activity, int adType, AdResultCallback callback) {
        load(activity, adType, callback);
    }

    public static void preloadAd(Activity activity, AdResultCallback callback, int adType) {
        load(activity, adType, callback);
    }

    /** Loads a full-screen video and hands it to the caller, who shows or keeps it. */
    public static void loadAndShowFullVideo(Activity activity, int adType, AdResultCallback callback) {
        load(activity, adType, callback);
    }

    /** Loads an interstitial for the caller to show; with another ad on screen the caller goes on without one. */
    public static void showInterstitialWithFallback(Activity activity, int adType, AdResultCallback callback) {
        if (adShowing) {
            callback.callback();
            return;
        }
        load(activity, adType, callback);
    }

    public static void showInterstitialByType(Activity activity, int adType) {
        showInterstitial(activity, adType, String.valueOf(adType));
    }

    public static void showHomeInterstitial(Activity activity) {
        showInterstitial(activity, HOME_INTERSTITIAL, "home");
    }

    /** Shows the home interstitial when the user comes back to the page named by from. */
    public static void showBackAd(Activity activity, String from) {
        showInterstitial(activity, HOME_INTERSTITIAL, from);
    }

    /** Shows the home interstitial on the action named by from (e.g. a tab switch). */
    public static void showAd(Activity activity, String from) {
        showInterstitial(activity, HOME_INTERSTITIAL, from);
    }

    /**
     * Loads and shows a reward video. A failure before the ad loaded reaches onLoadFailed, one
     * after it onAdShowError.
     */
    public static void showRewardVideo(Activity activity, int adType, final AdCallback callback) {
        final String position = String.valueOf(adType);
        if (activity == null) {
            callback.onLoadFailed(position, y.ERROR_SHOW, "no activity");
            return;
        }
        y.w().a(activity, position, false, new RewardVideoCallback() {
            boolean loaded;

            @Override
            public void a(String adId) {
                super.a(adId);
                loaded = true;
            }

            @Override
            public void b(String adId) {
                super.b(adId);
                adShowing = true;
                callback.onAdShow();
            }

            @Override
            public void e(String adId) {
                super.e(adId);
                callback.onReward();
            }

            @Override
            public void c(String adId) {
                super.c(adId);
                adShowing = false;
                callback.onAdDismiss();
            }

            @Override
            public void onError(String adId, int code, String message) {
                super.onError(adId, code, message);
                adShowing = false;
                if (loaded) {
                    callback.onAdShowError(code, message);
                } else {
                    callback.onLoadFailed(adId, code, message);
                }
            }
        });
    }

    /** Loads one native express ad as wide as the container and renders it there. */
    public static void showNativeExpressAd(Context context, final ViewGroup container, int adType) {
        Activity activity = findActivity(context);
        if (activity == null || container == null) {
            return;
        }
        float widthDp = container.getWidth() / context.getResources().getDisplayMetrics().density;
        y.w().a(activity, String.valueOf(adType), widthDp, 1, new AdLoadCallback() {
            @Override
            public void onAdLoaded(List<y.i> adList) {
                if (!adList.isEmpty()) {
                    adList.get(0).a(container);
                }
            }
        });
    }

    private static void load(Activity activity, int adType, final AdResultCallback callback) {
        if (activity == null) {
            callback.callback();
            return;
        }
        b0.loadScreenAd(activity, String.valueOf(adType), new AdLoadListener<AdResponse>() {
            @Override
            public void onLoaded(AdResponse ad) {
                callback.onResponse(ad);
            }

            @Override
            public void onError(String id, int code, String message) {
                Log.w(TAG, "no ad for " + id + " (" + code + "): " + message);
                callback.callback();
            }
        });
    }

    private static void showInterstitial(final Activity activity, int adType, final String from) {
        if (activity == null || adShowing) {
            return;
        }
        load(activity, adType, new AdResultCallback() {
            @Override
            public void onResponse(AdResponse response) {
                if (activity.isFinishing()) {
                    response.storeToCache();
                    return;
                }
                Log.d(TAG, "interstitial for " + from);
                ((AdInterstitialResponse) response).show(activity, new AdInterstitialResponse.AdInterstitialInteractionListener() {
                    @Override
                    public void onAdShow() {
                        adShowing = true;
                    }

                    @Override
                    public void onAdClick() {
                    }

                    @Override
                    public void onAdDismiss() {
                        adShowing = false;
                    }

                    @Override
                    public void onAdShowError(int code, String message) {
                        adShowing = false;
                    }
                });
            }

            @Override
            public void callback() {
            }
        });
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
