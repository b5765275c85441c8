package com.common.android.library_common.util_common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named SharedPreferences file. put keeps the value's type, so a boolean written here reads back
 * with getBoolean and an int with getInt, through any instance on the same file.
 */
public class SPreferenceManager {
    private final SharedPreferences preferences;

    /** The app's default preferences file. */
    public SPreferenceManager(Context context) {
        this(context, context.getPackageName() + "_preferences");
    }

    public SPreferenceManager(Context context, String fileName) {
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    /** Stores value under its own type; null removes the key. */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
