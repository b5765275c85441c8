/*
 * Binds the "oaid" preference key to a String value that defaults to the empty string and is
 * stored unchanged. serialize casts, so a non-String value throws ClassCastException.
 */
package com.qb.report;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class OaidPref extends PrefValue<String> {
    public OaidPref(Future<SharedPreferences> pref) {
        super(pref, "oaid", new PrefValue.PrefConverter() {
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
