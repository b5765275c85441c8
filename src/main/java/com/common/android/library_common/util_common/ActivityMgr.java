package com.common.android.library_common.util_common;

import android.app.Activity;
import android.content.Context;

import com.common.android.library_common.fragment.utils.CommonConstants;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The open activities, so that leaving the app can finish them all.
 */
public class ActivityMgr {
    private static final ActivityMgr INSTANCE = new ActivityMgr();

    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static ActivityMgr getInstance() {
        return INSTANCE;
    }

    /**
     * Called when the app comes to the foreground: an exit made with the exit button is over, so
     * its flag is cleared.
     */
    public static void onAppForeground(Context context) {
        new SPreferenceManager(context, "sugarBean").put(CommonConstants.KEY_APP_EXIT, false);
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    /** Finishes every open activity; with killProcess the process ends too. */
    public void exitApp(boolean killProcess) {
        List<WeakReference<Activity>> open;
        synchronized (this) {
            open = new ArrayList<>(activities);
            activities.clear();
        }
        for (WeakReference<Activity> ref : open) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        if (killProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
