/*
 * Binds the "init_status" preference key to a String value that defaults to the empty string and
 * is stored unchanged. serialize casts, so a non-String value throws ClassCastException.
 */
package com.qb.report;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class InitStatusPref extends PrefValue<String> {
    public InitStatusPref(Future<SharedPreferences> pref) {
        super(pref, "init_status", new PrefValue.PrefConverter() {
            @Override
            public String defaultValue() {
                return "";
            }

            @Override
            public String deserialize(String data) {
                return data;
            }

            @Override
            public String serialize(Object data) {
                return (String) data;
            }
        });
    }
}
