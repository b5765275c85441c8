/*
 * Binds the "qb_report_configuration" preference key to a String value stored unchanged. Unlike
 * the other string preferences, the default is null, so callers must handle null rather than an
 * empty string.
 */
package com.qb.report;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

public class QbReportConfigPref extends PrefValue<String> {
    private static final String KEY_FLAG = "qb_report_configuration";

    public QbReportConfigPref(Future<SharedPreferences> pref) {
        super(pref, KEY_FLAG, new PrefValue.PrefConverter() {
            @Override
            public String defaultValue() {
                return null;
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
