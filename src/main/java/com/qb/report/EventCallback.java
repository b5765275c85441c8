/*
 * Receives an event's type, its JSON payload and whether it was delivered from a cache.
 */
package com.qb.report;

import org.json.JSONObject;

public interface EventCallback {
    void onEvent(String eventTpe, JSONObject event, boolean cached);
}
