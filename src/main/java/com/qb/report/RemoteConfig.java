package com.qb.report;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reporting switches the tracking server hands out: whether events are reported at all, the send
 * interval in seconds ("internal"), the batch size and the events sent at once. Until the server
 * has answered, reporting is closed.
 */
public class RemoteConfig {

    private boolean open = false;
    private int internal = 15;
    private int batch = 10;
    private List<String> realtimeEvents = new ArrayList<>();

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public int getInternal() {
        return internal;
    }

    public void setInternal(int internal) {
        this.internal = internal;
    }

    public int getBatch() {
        return batch;
    }

    public void setBatch(int batch) {
        this.batch = batch;
    }

    /**
     * Never null.
     */
    public List<String> getRealtimeEvents() {
        return realtimeEvents;
    }

    public void setRealtimeEvents(List<String> realtimeEvents) {
        this.realtimeEvents = realtimeEvents == null ? new ArrayList<>() : new ArrayList<>(realtimeEvents);
    }

    /**
     * Reads the JSON that ReportCore.setRemoteConfig writes; an absent "realtime_event" means none.
     */
    public void parseJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        open = object.optBoolean("open", open);
        internal = object.optInt("internal", internal);
        batch = object.optInt("batch", batch);
        List<String> events = new ArrayList<>();
        JSONArray array = object.optJSONArray("realtime_event");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                events.add(array.getString(i));
            }
        }
        realtimeEvents = events;
    }

    @Override
    public String toString() {
        return "RemoteConfig{open=" + open + ", internal=" + internal + ", batch=" + batch
                + ", realtimeEvents=" + realtimeEvents + "}";
    }
}
