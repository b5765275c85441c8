package com.qb.report;

import android.content.Context;

/**
 * The app's activation time: the first moment the reporting was made active (after the user's
 * consent, see ReportCore.updateDeviceInfo2), in epoch ms, kept in the report preferences; 0
 * until then.
 */
public class ActivateTimer {

    private final PrefValue<String> store;

    public ActivateTimer(Context context) {
        store = ReportPrefs.get("activate_time");
    }

    public long getTime() {
        try {
            return Long.parseLong(store.get());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setActive(boolean active) {
        if (active && getTime() == 0) {
            store.set(String.valueOf(System.currentTimeMillis()));
        }
    }
}
