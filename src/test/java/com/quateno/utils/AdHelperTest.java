/*
 * Exercises AdHelper's reward video and native express ad paths, recording each AdCallback call as
 * a string so the order of callbacks can be compared in one assertion.
 */
package com.quateno.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qb.adsdk.y;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.base.listener.AdCallback;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {
    /**
     * JUnit builds a fresh test instance for every test, so each test gets its own activity and an
     * empty call list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    @After
    public void tearDown() {
        // Clears the load-failure switch that loadFailureReachesErrorCallback turns on, so the
        // other tests get an ad.
        y.w().setLoadFailure(false);
    }

    private AdCallback recorder() {
        return new AdCallback() {
            @Override
            public void onLoadFailed(String adId, int code, String message) {
                // The error code is recorded with the event so the assertion can tell which
                // failure was reported.
                calls.add("loadFailed " + code);
            }

            @Override
            public void onAdShow() {
                calls.add("show");
            }

            @Override
            public void onReward() {
                calls.add("reward");
            }

            @Override
            public void onAdDismiss() {
                calls.add("dismiss");
            }
        };
    }

    @Test
    public void completedRewardVideoRewardsThenDismisses() {
        AdHelper.showRewardVideo(activity, 5, recorder());
        // Idling runs the callbacks AdHelper posts to the main looper. Without it the call list
        // would still be empty.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[show, reward, dismiss]", calls.toString());
        // After the dismiss callback, AdHelper's static adShowing flag must be false again, or a
        // later ad could be treated as still on screen.
        assertFalse(AdHelper.adShowing);
    }

    @Test
    public void loadFailureReachesErrorCallback() {
        y.w().setLoadFailure(true);
        AdHelper.showRewardVideo(activity, 5, recorder());
        shadowOf(Looper.getMainLooper()).idle();

        // A failed load yields exactly one call carrying y.ERROR_NO_AD, with no show, reward or
        // dismiss.
        assertEquals("[loadFailed " + y.ERROR_NO_AD + "]", calls.toString());
    }

    @Test
    public void nativeExpressAdIsRenderedIntoContainer() {
        RelativeLayout container = new RelativeLayout(activity);
        AdHelper.showNativeExpressAd(activity, container, 7);
        shadowOf(Looper.getMainLooper()).idle();

        // The rendered ad is added as the container's single child, a TextView.
        assertEquals(1, container.getChildCount());
        assertEquals("广告", ((TextView) container.getChildAt(0)).getText().toString());
    }
}
