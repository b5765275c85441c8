/*
 * Reads a typed value lazily from preferences that may still be loading, keeps it in memory and
 * writes changes back as strings through a converter. The get and set methods share one lock, so
 * the cached value and the loaded flag change together.
 */
package com.qb.report;

import android.content.SharedPreferences;

import com.qb.report.base.DebugLog;

import java.util.concurrent.Future;

/**
 * A typed value persisted as a string under one key of the report component's preferences. The
 * stored value is read once and then kept in memory.
 */
public class PrefValue<T> {

    private final Future<SharedPreferences> pref;
    private final String key;
    private final PrefConverter<T> converter;
    private T value;
    /**
     * Set by the first get or by any set; once true, get never rereads the preferences, so a write
     * made elsewhere is not seen.
     */
    private boolean loaded;

    public PrefValue(Future<SharedPreferences> pref, String key, PrefConverter<T> converter) {
        this.pref = pref;
        this.key = key;
        this.converter = converter;
    }

    public synchronized T get() {
        if (!loaded) {
            String data = null;
            try {
                data = pref.get().getString(key, null);
            } catch (Exception e) {
                DebugLog.error(e, "PrefValue#get " + key);
            }
            // A failed read leaves data null, so the converter's default is used and cached just
            // like a stored value.
            value = data == null ? converter.defaultValue() : converter.deserialize(data);
            loaded = true;
        }
        return value;
    }

    public synchronized void set(T newValue) {
        // The in-memory copy is updated before the write, so get returns newValue even when the
        // write below fails.
        value = newValue;
        loaded = true;
        try {
            pref.get().edit().putString(key, converter.serialize(newValue)).apply();
        } catch (Exception e) {
            DebugLog.error(e, "PrefValue#set " + key);
        }
    }

    public interface PrefConverter<T> {
        T defaultValue();

        T deserialize(String data);

        String serialize(T data);
    }
}
