package com.qb.report;

import android.content.Context;

import java.util.Map;

/**
 * Public face of the report component.
 */
public class QBReporter {

    /**
     * Starts the component (ReportCore.init2, which runs preInit first). In the main process the
     * property "$appId" must be set before, and "$channel" should be.
     */
    public static void init(Context context, boolean qaMode) {
        ReportCore.getInstance().init2(context, qaMode);
    }

    /**
     * Sends a user record for userId at once; the map's entries go into the record.
     */
    public static void onLogin(String userId, Map<String, String> properties) {
        ReportCore.getInstance().login(userId, properties);
    }

    public static void onTrace(String eventId) {
        onTrace(eventId, null);
    }

    /**
     * Reports an event with its attributes while the remote config is open; dropped otherwise.
     */
    public static void onTrace(String eventId, Map<String, String> properties) {
        ReportCore.getInstance().trackIfOpen(eventId, properties);
    }
}
