/*
 * Counts a percentage from 0 to 100 over one second, then opens BatteryCleanActivity and closes
 * itself. newIntent builds the Intent that starts this screen, carrying a fromNotification flag as
 * an extra. Back is swallowed throughout.
 */
package com.google.zxing.client.android.activity.clean.battery;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.zxing.client.android.activity.clean.base.BaseActivity;
import com.library_zxing.R;

public class BatteryScanActivity extends BaseActivity {

    @BindView(R.id.icon_view)
    ImageView iconView;
    @BindView(R.id.percent_text)
    TextView percentText;
    @BindView(R.id.label_text)
    TextView labelText;
    protected boolean animationDone;

    private static final String EXTRA_FROM_NOTIFICATION = "fromNotification";

    public static Intent newIntent(Context context, boolean fromNotification) {
        Intent intent = new Intent(context, BatteryScanActivity.class);
        // The flag is stored under the key fromNotification.
        intent.putExtra(EXTRA_FROM_NOTIFICATION, fromNotification);
        return intent;
    }


    /**
     * 0--100的数字随时间变化
     */
    private void startScanAnimation() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
        // Linear over 1000 ms, about one point per 10 ms on average; frames can skip values.
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curVal = (int) animation.getAnimatedValue();
                percentText.setText(curVal + "%");
                // The switch to the next screen happens from the update at 100, and animationDone
                // records it.
                if (curVal == 100) {
                    animationDone = true;
                    Intent intent = new Intent(BatteryScanActivity.this, BatteryCleanActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        valueAnimator.start();
    }

    @Override
    protected void initView() {
        startScanAnimation();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed here, so it cannot close the screen while the count runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_battery_scan;
    }

}
