package com.common.android.library_common.application;

import android.app.Application;
import android.content.Context;

/**
 * Application base: keeps the process's application context for code that has no Context of its own.
 */
public class BaseApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
