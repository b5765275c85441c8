package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the zxing Barcode Scanner's inactivity timer (not published as a library): closes
 * the host activity after five minutes without a scan while the screen is resumed.
 */
final class InactivityTimer {
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finisher = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };
    private boolean paused;

    InactivityTimer(Activity activity) {
        this.activity = activity;
    }

    /** Restarts the countdown (while not paused). */
    void onActivity() {
        handler.removeCallbacks(finisher);
        if (!paused) {
            handler.postDelayed(finisher, INACTIVITY_DELAY_MS);
        }
    }

    void onPause() {
        paused = true;
        handler.removeCallbacks(finisher);
    }

    void onResume() {
        paused = false;
        onActivity();
    }

    void shutdown() {
        paused = true;
        handler.removeCallbacks(finisher);
    }
}
