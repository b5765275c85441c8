// Stand-in for the Umeng analytics SDK's MobclickAgent: analytics are not sent anywhere; events and the
// signed-in profile are kept in memory and logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private static volatile String profileId;

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        String line = attributes == null ? eventId : eventId + " " + new HashMap<>(attributes);
        events.add(line);
        Log.i(TAG, line);
    }

    public static void onProfileSignIn(String userId) {
        profileId = userId;
        Log.i(TAG, "profile sign-in " + userId);
    }
}
