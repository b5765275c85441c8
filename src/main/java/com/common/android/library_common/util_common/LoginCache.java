package com.common.android.library_common.util_common;

/**
 * In-memory copy of the signed-in user's record; dropped on logout.
 */
public class LoginCache {
    public static Object userInfo;
}
