package com.quateno.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in Robolectric as the system does: the package's launcher intent, then every
 * activity the app starts, each through its lifecycle (an activity that finishes in onCreate is
 * not started, and is destroyed once the activities it started are up). Used by the start command
 * (AppStart) and the tests.
 */
public final class AppLauncher {
    private AppLauncher() {
    }

    /** Launches the app; returns the controller of the activity in front. */
    public static ActivityController<? extends Activity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return follow(start(intent));
    }

    /** Starts the activities the app asked for since the last call; returns the one in front. */
    public static ActivityController<? extends Activity> follow(ActivityController<? extends Activity> front) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            front = start(next);
        }
        return front;
    }

    public static ActivityController<? extends Activity> start(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (controller.get().isFinishing()) {
            ActivityController<? extends Activity> front = follow(controller);
            controller.destroy();
            return front;
        } else {
            controller.start().postCreate(null).resume().visible();
        }
        return controller;
    }

    /** Runs the main looper until done is true (server answers come from other threads), at most timeoutMs. */
    public static boolean waitFor(Condition done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.met()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    public interface Condition {
        boolean met();
    }
}
