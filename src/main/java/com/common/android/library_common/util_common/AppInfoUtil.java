/*
 * Reads values about the app's own install: a manifest meta-data entry through the PackageManager,
 * and the device's Android ID from secure settings.
 */
package com.common.android.library_common.util_common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

public class AppInfoUtil {
    /** The application's manifest meta-data value under key, or null when it is absent. */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing key, or a manifest with no meta-data at all, gives null rather than the
            // text "null" from String.valueOf.
            if (info.metaData == null || !info.metaData.containsKey(key)) {
                return null;
            }
            // Values that are not strings come back as text, e.g. an integer 5 becomes "5".
            return String.valueOf(info.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The device's Android ID. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
