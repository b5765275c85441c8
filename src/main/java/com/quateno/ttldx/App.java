/*
 * Runs app-wide setup and detects when the whole app moves between foreground and background, by
 * counting started activities in one lifecycle callback. On each process start, onCreate reports a
 * cold-start log entry only after the privacy flag is set, resets the hot-start-disabled flag,
 * then registers the callbacks. When the app returns to the foreground, the callback may reopen
 * LaunchActivity over the current screen. It does so only when an ad config is stored, the ad SDK
 * reports ready, AppStateManager's splashShown flag is false and enough time has passed since the
 * app went to the background.
 */
package com.quateno.ttldx;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.common.android.library_common.callback.ResponseCallback;
import com.common.android.library_common.application.BaseApplication;
import com.common.android.library_common.fragment.utils.CommonConstants;
import com.common.android.library_common.http.bean.BN_Exception;
import com.common.android.library_common.util_common.LogUtil;
import com.common.android.library_common.util_common.ActivityMgr;
import com.common.android.library_common.util_common.SPreferenceManager;
import com.common.android.library_common.util_common.eventtype.ET_WindowTouch;
import com.common.android.library_common.util_ui.AC_ContainFGBase;
import com.google.gson.Gson;
import com.quateno.activity.AC_Main;
import com.quateno.bean.ad.BN_AdConfig;
import com.quateno.bean.clean.BN_AppInfo;
import com.quateno.bean.my.hm.HM_ReportLog;
import com.quateno.utils.EventReporter;
import com.quateno.utils.startup.StartupHelper;

import app.HttpApiBase;
import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class App extends BaseApplication {
    private static final int DEFAULT_TIMEOUT = 60;
    public static Activity topActivity;
    public static Fragment topFragment;

    protected List<BN_AppInfo> appInfoList;

    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Counts activities that are started but not yet stopped, across every activity class;
            // a move from 0 to 1 means the app came to the foreground and a move back to 0 means
            // it went to the background.
            private int startCount = 0;
            // Stays 0 until the first background move, so on the first foreground move of a
            // process the elapsed time is the whole epoch in milliseconds and always passes the
            // interval check.
            private long lastStopTime = 0;

            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                boolean isContainer = activity instanceof AC_ContainFGBase;
                // topActivity is only replaced by fragment containers or AC_Main; other activities
                // leave the previous value in place.
                if (isContainer || activity instanceof AC_Main){
                    topActivity=activity;
                }
                // Post-increment compares the old count, so only the start that takes the count
                // from 0 to 1 runs the foreground branch.
                boolean appForeground = startCount++ == 0;
                if (appForeground) {
                    ActivityMgr.onAppForeground(BaseApplication.getContext());
                    SPreferenceManager sharedPreferencesUtils = new SPreferenceManager(BaseApplication.getContext(),
                            CommonConstants.SP_AD_CONFIG);
                    Gson gson = new Gson();
                    String saveAdString = sharedPreferencesUtils.getString(CommonConstants.KEY_AD_CONFIG, "");
                    // With no stored ad config this returns before setSplashShown(false), so a
                    // true splashShown flag survives this foreground move.
                    if (TextUtils.isEmpty(saveAdString)) {
                        return;
                    }
                    BN_AdConfig.ParamsBean paramsBean = gson.fromJson(saveAdString, BN_AdConfig.class).getParams();
                    // Minimum background time in seconds before the launch screen is shown again;
                    // it stays 15 when the f5 entry is absent or its value does not parse as an
                    // int.
                    int time = 15;
                    try {
                        if (paramsBean.getF5() != null) {
                            time = Integer.parseInt(paramsBean.getF5().getN());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SPreferenceManager preferences =new SPreferenceManager(BaseApplication.getContext(),"sugarBean");
                    // onCreate writes false to this key on every process start, so the flag only
                    // holds for the rest of the current process.
                    boolean hotStartDisabled= preferences.getBoolean(CommonConstants.HOT_START_DISABLED_KEY, false);
                    // Shows the launch screen again when the app returns from the background after the configured interval
                    if (!hotStartDisabled&&(isContainer || activity instanceof AC_Main) && AppStateManager.getInstance().isAdReady() && !AppStateManager.getInstance().isSplashShown()){
                        LogUtil.log("hotstart","hotstart");
                        // The interval is in seconds and the clock is in milliseconds: with time
                        // 15, coming back after 20000 ms opens LaunchActivity, coming back after
                        // 10000 ms does not.
                        if (System.currentTimeMillis() - lastStopTime > time * 1000) {
                            Intent startIntent = new Intent(activity, com.quateno.activity.LaunchActivity.class);
                            startIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            startIntent.putExtra("extra_launch_flag", true);
                            activity.startActivity(startIntent);
                        }
                    }
                    // Clears the flag on every foreground move that gets past the empty-config
                    // check, so it only suppresses the relaunch for one return from the
                    // background.
                    AppStateManager.getInstance().setSplashShown(false);
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                // Pre-decrement: only the stop that brings the count to 0 counts as going to the
                // background and records lastStopTime.
                boolean appBackground = --startCount == 0;
                if (appBackground) {
                    lastStopTime = System.currentTimeMillis();
                    // The window-touch removal event is posted only when the last stopped activity
                    // is AC_Main or a fragment container.
                    if (activity instanceof AC_Main||activity instanceof AC_ContainFGBase){
                        EventBus.getDefault().post(new ET_WindowTouch(ET_WindowTouch.TASK_REMOVE_TOUCH_WINDOW));
                    }
                    EventReporter.onEvent(BaseApplication.getContext(), "back_to_background");
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }


    /**
     * Writes the value into the meta-data bundle of this package's ApplicationInfo; when the
     * lookup fails, the exception is printed and an IllegalArgumentException is then thrown
     * because the info is still null.
     */
    public void setMaxAspectRatio(String maxAspectRatio) {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (applicationInfo == null) {
            throw new IllegalArgumentException(" get application info = null ");
        }
        applicationInfo.metaData.putString("android.max_aspect", maxAspectRatio);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SPreferenceManager sharedPreferencesUtils = new SPreferenceManager(this, "sugarBean");
        // The cold-start report is sent only after the privacy flag is stored as true; its
        // callback ignores both success and failure.
        boolean agreedPrivacy = sharedPreferencesUtils.getBoolean("AGREE_PRIVATE_FLAG", false);
        if (agreedPrivacy) {
            HM_ReportLog hm_reportLog = new HM_ReportLog();
            hm_reportLog.setKey("cold_start");
            hm_reportLog.setValue(System.currentTimeMillis() + "");
            HttpApiBase.reportLog(this, hm_reportLog, new ResponseCallback(this) {
                @Override
                protected void onFailure(BN_Exception exception) {

                }

                @Override
                protected void onSuccess(Object data) {

                }
            }, false, null);
        }


        // Resets the hot-start-disabled flag that the lifecycle callback reads, so each new
        // process starts with hot-start relaunch allowed.
        sharedPreferencesUtils  .put(CommonConstants.HOT_START_DISABLED_KEY , false);
        registerLifecycleCallbacks();
        StartupHelper.init("");
    }

}
