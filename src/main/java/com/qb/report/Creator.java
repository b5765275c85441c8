package com.qb.report;

import com.qb.report.base.MainThread;

/**
 * Produces one device identity value and hands it to DeviceConfigure under key().
 */
public abstract class Creator {

    public abstract void create();

    /**
     * Stores the value on the main thread, where DeviceConfigure is written.
     */
    public void save(final String data) {
        MainThread.post(() -> DeviceConfigure.put(key(), data));
    }

    public abstract String key();
}
