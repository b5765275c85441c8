/*
 * Shows a spinning icon while a roll view steps through a random set of installed non-system apps,
 * with a counter and a progress text. initView reads from preferences how many apps to show,
 * starts the spin and hands the chosen apps to AutoVerRollImageView. Its count callback updates
 * both texts and finishes the screen when the count equals the number of chosen apps. Back is
 * swallowed, and returning from the stopped state closes the screen.
 */
package com.google.zxing.client.android.activity.clean.battery;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.common.android.library_common.fragment.utils.PrefKeys;
import com.common.android.library_common.util_common.LogUtil;
import com.common.android.library_common.util_common.SPreferenceManager;
import com.google.zxing.client.android.activity.clean.base.BaseActivity;
import com.google.zxing.client.android.customview.clean.AutoVerRollImageView;
import com.library_zxing.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BatteryCleanActivity extends BaseActivity {

    @BindView(R.id.rotate_icon)
    ImageView rotateIcon;
    @BindView(R.id.tip_text)
    TextView tipText;
    @BindView(R.id.count_text)
    TextView countText;
    @BindView(R.id.roll_image_view)
    AutoVerRollImageView rollImageView;
    private ObjectAnimator rotateAnimator;
    private SPreferenceManager statusHelper;

    /***
     * 开始清理
     */
    private void startCleanup() {
        // Five apps by default. Example: with num 5 and twelve non-system apps, the loop stops
        // after the fifth app it keeps; with fewer apps, all are kept.
        int num = statusHelper.getInt(PrefKeys.BATTERY_CLEAN_APP_COUNT, 5);
        LogUtil.debug("getPackageInfo-- num ="+num);
        final PackageManager packageManager = getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        List<PackageInfo> apps = new ArrayList<>();
        // Shuffling first makes the kept apps a random subset.
        Collections.shuffle(packages);
        int totalCount = 0;
        for (PackageInfo p : packages) {
            //过滤系统app
            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            apps.add(p);
            totalCount++;
            // The test is equality, not >=, so a num of 0 or less never matches and every
            // non-system app is kept.
            if (totalCount == num) {
                break;
            }
        }

        rollImageView.setAppList(apps, packageManager);
        countText.setText("0");
        // The first text uses the same total as the listener, apps.size(), which can be smaller
        // than num.
        tipText.setText("正在休眠应用减少耗电 0/" + apps.size());
        rollImageView.setOnAppCountChange(new AutoVerRollImageView.OnAppCountChangeListener() {
            @Override
            public void onAppCountChange(int count) {
                // Ignores counts once the activity is finishing or destroyed.
                if (!isActive()) {
                    return;
                }
                if (tipText != null) {
                    tipText.setText("正在休眠应用减少耗电 " + count + "/" + apps.size());
                }
                if (countText != null) {
                    countText.setText(String.valueOf(count));
                }
                // apps is captured from startCleanup, so the end test uses the same total as the
                // text.
                if (count == apps.size()) {
                    if (rotateAnimator != null) {
                        rotateAnimator.cancel();
                    }
                    finish();
                }
            }
        });
    }

    /***
     * 开启旋转动画
     */
    private void startRotateAnimation() {
        // The icon turns 720 degrees each second, linearly and without end, until it is cancelled
        // in the count listener or in onRestart.
        rotateAnimator = ObjectAnimator.ofFloat(rotateIcon, "rotation", 0f, 720f);
        rotateAnimator.setDuration(1000);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.start();
    }

    @Override
    protected void initView() {
        // Made before startCleanup, which reads the app count through it.
        statusHelper = new SPreferenceManager(this);
        startRotateAnimation();
        startCleanup();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true for back, on both down and up events, keeps the key from reaching the
        // activity, so the user cannot leave during the run.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from the stopped state closes the screen instead of showing it again, and
        // stops the endless spin.
        rotateAnimator.cancel();
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frg_battery_clean;
    }
}
