/*
 * Starts loading the preferences on the background executor and hands out one shared PrefValue per
 * key, with their own types for "oaid" and "init_status". Calls to get must follow init, because
 * each value keeps the Future that was current when it was made.
 */
package com.qb.report;

import android.content.Context;
import android.content.SharedPreferences;

import com.qb.report.base.AppExecutors;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * The report component's preferences file "qb_report", loaded in the background, and one PrefValue
 * per key.
 */
public class ReportPrefs {

    private static Future<SharedPreferences> pref;
    private static final Map<String, PrefValue<String>> values = new HashMap<>();

    public static synchronized void init(Context context) {
        final Context appContext = context.getApplicationContext();
        // The load runs on the executor's single thread; a caller blocks on the Future only when a
        // value first reads or writes.
        FutureTask<SharedPreferences> task = new FutureTask<>(
                () -> appContext.getSharedPreferences("qb_report", Context.MODE_PRIVATE));
        AppExecutors.get().execute(task);
        pref = task;
        // Cached values hold the previous Future, so init drops them and later gets build new ones
        // on the new Future.
        values.clear();
    }

    public static synchronized PrefValue<String> get(String key) {
        PrefValue<String> value = values.get(key);
        if (value == null) {
            if ("oaid".equals(key)) {
                value = new OaidPref(pref);
            } else if ("init_status".equals(key)) {
                value = new InitStatusPref(pref);
            } else {
                value = new StringPref(pref, key);
            }
            values.put(key, value);
        }
        return value;
    }
}
