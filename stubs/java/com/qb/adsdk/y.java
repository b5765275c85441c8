// Stand-in for the vendor ad SDK's entry class (com.qb.adsdk.y, obfuscated name; w() is its singleton).
// Ads are not rebuilt: every load delivers placeholder ads (a plain view with the word 广告), and showing
// one drives its listener as a watched ad would (shown, rewarded for reward ads, closed). Callbacks are
// posted on the main looper. Only setLoadFailure(true), a test's own call, makes a load fail.
package com.qb.adsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qb.adsdk.callback.AdFullVideoResponse;
import com.qb.adsdk.callback.AdInterstitialResponse;
import com.qb.adsdk.callback.AdLoadListener;
import com.qb.adsdk.callback.AdNativeExpressResponse;
import com.qb.adsdk.callback.AdResponse;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class y {
    private static final String TAG = "adsdk";
    /** The SDK version; sent with the app's ad-config request. */
    public static final String VERSION = "1.0.0-standin";
    /** A load failed (only when a test asked for it). */
    public static final int ERROR_NO_AD = 40001;
    /** A show was refused: the activity is gone or the ad was already shown. */
    public static final int ERROR_SHOW = 40002;

    private static final y INSTANCE = new y();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Deque<AdResponse>> cache = new HashMap<>();
    private final Map<String, String> userProperties = new HashMap<>();
    private String userId;
    private String channel;
    private boolean failLoads;
    private int serial;

    public static y w() {
        return INSTANCE;
    }

    public String m() {
        return VERSION;
    }

    /** Whether the SDK can serve ads; the stand-in needs no set-up, so it always can. */
    public boolean o() {
        return true;
    }

    /** Starts the SDK for the app's channel (the stand-in keeps and logs it). */
    public void init(Context context, String channel) {
        this.channel = channel;
        Log.i(TAG, "init " + context.getPackageName() + " channel " + channel);
    }

    /** Sets the signed-in user's id. */
    public void f(String userId) {
        this.userId = userId;
        Log.i(TAG, "user id " + userId);
    }

    /** Adds user properties sent with ad requests. */
    public void a(Map<String, String> properties) {
        if (properties != null) {
            userProperties.putAll(properties);
        }
        Log.i(TAG, "user properties " + userProperties);
    }

    /** Makes every later load fail (true) or succeed again (false). For tests. */
    public void setLoadFailure(boolean fail) {
        failLoads = fail;
    }

    /** Loads count native express ads of the given width in dp. */
    public void a(Activity activity, final String position, final float widthDp, int count, final j listener) {
        final int n = Math.max(1, count);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (failLoads) {
                    listener.onError(position, ERROR_NO_AD, "no ad");
                    return;
                }
                List<i> ads = new ArrayList<>();
                for (int k = 0; k < n; k++) {
                    ads.add(new i(nextId(position), widthDp, listener));
                }
                listener.a(ads);
            }
        });
    }

    /** Loads a reward video and shows it at once. The flag's meaning is not evident; it is kept only. */
    public void a(final Activity activity, final String position, boolean flag, final RewardVideoListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (failLoads) {
                    listener.onError(position, ERROR_NO_AD, "no ad");
                    return;
                }
                String id = nextId(position);
                listener.a(id);
                if (activity == null || activity.isFinishing()) {
                    listener.onError(id, ERROR_SHOW, "activity gone");
                    return;
                }
                listener.b(id);
                listener.e(id);
                listener.c(id);
            }
        });
    }

    /** Loads count draw (vertical full-screen video) ads. */
    public void a(Activity activity, final String position, int count, final DrawVideoListener listener) {
        final int n = Math.max(1, count);
        main.post(new Runnable() {
            @Override
            public void run() {
                if (failLoads) {
                    listener.onError(position, ERROR_NO_AD, "no ad");
                    return;
                }
                List<d_2> ads = new ArrayList<>();
                for (int k = 0; k < n; k++) {
                    ads.add(new d_2(nextId(position)));
                }
                listener.a(ads);
            }
        });
    }

    /** Loads an interstitial or full-screen video ad; a cached one for the position comes first. */
    void loadScreenAd(final String position, final AdLoadListener<AdResponse> listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                AdResponse cached = takeCached(position, ScreenAd.class);
                if (cached != null) {
                    listener.onLoaded(cached);
                } else if (failLoads) {
                    listener.onError(position, ERROR_NO_AD, "no ad");
                } else {
                    listener.onLoaded(new ScreenAd(position, nextId(position)));
                }
            }
        });
    }

    /** Loads native express ads; a cached one for the position comes first. */
    void loadNativeExpress(final String position, final x params, final AdLoadListener<List<AdNativeExpressResponse>> listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                List<AdNativeExpressResponse> ads = new ArrayList<>();
                AdResponse cached = takeCached(position, NativeExpressAd.class);
                if (cached != null) {
                    ads.add((AdNativeExpressResponse) cached);
                } else if (failLoads) {
                    listener.onError(position, ERROR_NO_AD, "no ad");
                    return;
                } else {
                    ads.add(new NativeExpressAd(position, nextId(position), params.widthDp));
                }
                listener.onLoaded(ads);
            }
        });
    }

    private synchronized String nextId(String position) {
        return position + "-" + (++serial);
    }

    private synchronized void store(String position, AdResponse ad) {
        Deque<AdResponse> ads = cache.get(position);
        if (ads == null) {
            ads = new ArrayDeque<>();
            cache.put(position, ads);
        }
        if (!ads.contains(ad)) {
            ads.add(ad);
        }
    }

    private synchronized AdResponse takeCached(String position, Class<?> kind) {
        Deque<AdResponse> ads = cache.get(position);
        if (ads == null) {
            return null;
        }
        for (AdResponse ad : ads) {
            if (kind.isInstance(ad)) {
                ads.remove(ad);
                return ad;
            }
        }
        return null;
    }

    /** The placeholder view of an ad: the word 广告 on grey, as wide as asked (0 = match the container). */
    static TextView placeholder(Context context, float widthDp) {
        TextView view = new TextView(context);
        view.setText("广告");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        int width = widthDp > 0
                ? Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, context.getResources().getDisplayMetrics()))
                : ViewGroup.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    static void render(ViewGroup container, TextView view) {
        container.removeAllViews();
        container.addView(view);
    }

    /** Listener of native express ads: a(list) loaded, a(id) shown, b(id) clicked, c(id) closed. */
    public interface j {
        void a(List<i> ads);

        void a(String adId);

        void b(String adId);

        void c(String adId);

        void onError(String adId, int code, String message);
    }

    /** Listener of a reward video: a loaded, b shown, e rewarded, c closed. */
    public interface RewardVideoListener {
        void a(String adId);

        void b(String adId);

        void c(String adId);

        void e(String adId);

        void onError(String adId, int code, String message);
    }

    /** Listener of draw video ads. */
    public interface DrawVideoListener {
        void a(List<d_2> ads);

        void onError(String adId, int code, String message);
    }

    /** A loaded native express ad. */
    public static class i {
        private final String id;
        private final float widthDp;
        private final j listener;

        i(String id, float widthDp, j listener) {
            this.id = id;
            this.widthDp = widthDp;
            this.listener = listener;
        }

        public String getId() {
            return id;
        }

        /** Renders the ad into the container and reports it shown; a tap on it reports a click. */
        public void a(ViewGroup container) {
            TextView view = placeholder(container.getContext(), widthDp);
            view.setOnClickListener(v -> listener.b(id));
            render(container, view);
            listener.a(id);
        }
    }

    /** A loaded draw (vertical full-screen video) ad. */
    public static class d_2 {
        private final String id;

        d_2(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        /** Renders the ad into the container. */
        public void a(ViewGroup container) {
            render(container, placeholder(container.getContext(), 0));
        }
    }

    /** A placeholder interstitial / full-screen video; the position's kind decides how the app shows it. */
    static class ScreenAd implements AdInterstitialResponse, AdFullVideoResponse {
        final String position;
        final String id;
        boolean shown;

        ScreenAd(String position, String id) {
            this.position = position;
            this.id = id;
        }

        @Override
        public void storeToCache() {
            if (!shown) {
                INSTANCE.store(position, this);
            }
        }

        private boolean refuse(Activity activity) {
            if (shown || activity == null || activity.isFinishing()) {
                return true;
            }
            shown = true;
            return false;
        }

        @Override
        public void show(final Activity activity, final AdInterstitialInteractionListener listener) {
            INSTANCE.main.post(new Runnable() {
                @Override
                public void run() {
                    if (refuse(activity)) {
                        listener.onAdShowError(ERROR_SHOW, "ad already shown or activity gone");
                        return;
                    }
                    listener.onAdShow();
                    listener.onAdDismiss();
                }
            });
        }

        @Override
        public void show(final Activity activity, final AdFullVideoInteractionListener listener) {
            INSTANCE.main.post(new Runnable() {
                @Override
                public void run() {
                    if (refuse(activity)) {
                        listener.onAdShowError(ERROR_SHOW, "ad already shown or activity gone");
                        return;
                    }
                    listener.onAdShow();
                    listener.onVideoComplete();
                    listener.onAdDismiss();
                }
            });
        }
    }

    static class NativeExpressAd implements AdNativeExpressResponse {
        final String position;
        final String id;
        final float widthDp;

        NativeExpressAd(String position, String id, float widthDp) {
            this.position = position;
            this.id = id;
            this.widthDp = widthDp;
        }

        @Override
        public void storeToCache() {
            INSTANCE.store(position, this);
        }

        @Override
        public void show(ViewGroup container) {
            render(container, placeholder(container.getContext(), widthDp));
        }
    }
}
