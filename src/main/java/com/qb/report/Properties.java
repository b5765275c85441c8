package com.qb.report;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide key/value store of the report component: app, user and identity properties that the
 * core reads when it builds and sends records. A key may instead be backed by a store that
 * computes its value on first read.
 */
public class Properties {

    private static final Properties INSTANCE = new Properties();

    private final Map<String, String> values = new HashMap<>();
    private final Map<String, NewSingleStore> stores = new HashMap<>();

    public static Properties getInstance() {
        return INSTANCE;
    }

    public String getChannel() {
        return getProperty("$channel", "");
    }

    public static void setProperty(String key, String value) {
        synchronized (INSTANCE) {
            INSTANCE.values.put(key, value);
        }
    }

    /**
     * Returns the stored value, or the store's value, or defaultValue when the key holds neither.
     */
    public static String getProperty(String key, String defaultValue) {
        NewSingleStore store;
        synchronized (INSTANCE) {
            String value = INSTANCE.values.get(key);
            if (value != null) {
                return value;
            }
            store = INSTANCE.stores.get(key);
        }
        String value = store == null ? null : store.get();
        return value == null ? defaultValue : value;
    }

    public static void setPropertyStore(String key, NewSingleStore store) {
        synchronized (INSTANCE) {
            INSTANCE.stores.put(key, store);
        }
    }

    /**
     * A value computed by getActual on first read and kept once it is non-empty.
     */
    public static abstract class NewSingleStore {
        private String value;

        public abstract String getActual();

        synchronized String get() {
            if (value == null || value.isEmpty()) {
                value = getActual();
            }
            return value;
        }
    }
}
