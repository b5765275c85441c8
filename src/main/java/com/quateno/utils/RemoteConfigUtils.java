package com.quateno.utils;

/**
 * Remembers the user's unlock choices in the app preferences.
 */
public class RemoteConfigUtils {
    private static final String KEY_NO_REMIND = "unlock_no_remind_key";
    private static final String KEY_UNLOCK_RECORD = "unlock_record_key_";

    /**
     * Records that the item id of the given kind (2 is a wallpaper) was unlocked.
     */
    public static void saveUnlockRecord(int type, String id) {
        AppPreferences.getInstance().putBoolean(KEY_UNLOCK_RECORD + type + "_" + id, true);
    }

    /**
     * Records that the user asked not to be reminded before an unlock ad.
     */
    public static void setNoRemind() {
        AppPreferences.getInstance().putBoolean(KEY_NO_REMIND, true);
    }
}
