package core.app.state;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.common.android.library_common.application.BaseApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the whole app goes to the background (its last started activity stopped)
 * and when it comes back (an activity started again). It counts started activities through the
 * application's lifecycle callbacks, registered on first use.
 */
public class AppForegroundMonitor implements Application.ActivityLifecycleCallbacks {

    public interface OnAppStateListener {
        void onBecameBackground();

        void onBecameForeground();
    }

    private static AppForegroundMonitor instance;
    private static Application registeredWith;

    private final List<OnAppStateListener> listeners = new CopyOnWriteArrayList<>();
    private int startedActivities;
    private boolean background;

    public static synchronized AppForegroundMonitor getInstance() {
        if (instance == null) {
            instance = new AppForegroundMonitor();
        }
        Context context = BaseApplication.getContext();
        if (context instanceof Application && context != registeredWith) {
            registeredWith = (Application) context;
            registeredWith.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addListener(OnAppStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnAppStateListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        if (background) {
            background = false;
            for (OnAppStateListener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities = Math.max(0, startedActivities - 1);
        // A configuration change stops and starts the same activity: not a trip to the background.
        if (startedActivities == 0 && !activity.isChangingConfigurations()) {
            background = true;
            for (OnAppStateListener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
