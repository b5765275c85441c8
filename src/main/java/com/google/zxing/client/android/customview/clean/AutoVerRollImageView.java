package com.google.zxing.client.android.customview.clean;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rolls the icons of the given apps in from below, one after another, and reports after each
 * one how many apps are done. The first report comes one step after setAppList, so a listener
 * set right after it gets every count; an empty list reports 0 once.
 */
public class AutoVerRollImageView extends ImageView {
    /** Time each icon stays before the next rolls in. */
    static final long STEP_MILLIS = 400;

    public interface OnAppCountChangeListener {
        void onAppCountChange(int count);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PackageInfo> apps = new ArrayList<>();
    private PackageManager packageManager;
    private OnAppCountChangeListener listener;
    private int count;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (count < apps.size()) {
                PackageInfo app = apps.get(count);
                setImageDrawable(app.applicationInfo != null
                        ? packageManager.getApplicationIcon(app.applicationInfo)
                        : packageManager.getDefaultActivityIcon());
                TranslateAnimation roll = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
                roll.setDuration(STEP_MILLIS / 2);
                startAnimation(roll);
                count++;
            }
            if (listener != null) {
                listener.onAppCountChange(count);
            }
            if (count < apps.size()) {
                handler.postDelayed(this, STEP_MILLIS);
            }
        }
    };

    public AutoVerRollImageView(Context context) {
        super(context);
    }

    public AutoVerRollImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAppList(List<PackageInfo> list, PackageManager pm) {
        handler.removeCallbacks(step);
        apps.clear();
        apps.addAll(list);
        packageManager = pm;
        count = 0;
        handler.postDelayed(step, STEP_MILLIS);
    }

    public void setOnAppCountChange(OnAppCountChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(step);
        super.onDetachedFromWindow();
    }
}
