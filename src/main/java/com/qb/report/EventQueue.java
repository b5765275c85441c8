/*
 * Wraps a ContentResolver on the provider's events URI. add inserts one JSON text row, size counts
 * rows, peek reads rows up to a limit, and remove deletes an inclusive id range. Callers take a
 * batch with peek and delete it with remove only after sending it.
 */
package com.qb.report;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Records waiting to be sent, kept in RemoteConfigProvider's events table so they outlive the
 * process and are shared between processes.
 */
public class EventQueue {

    private final ContentResolver resolver;
    private final Uri uri;

    public EventQueue(Context context, RemoteConfigProvider provider) {
        this.resolver = context.getContentResolver();
        this.uri = provider.getEventsUri();
    }

    public void add(JSONObject record) {
        ContentValues values = new ContentValues();
        values.put(RemoteConfigProvider.COLUMN_DATA, record.toString());
        resolver.insert(uri, values);
    }

    public int size() {
        // Only the id column is projected because only the count matters; a null cursor counts as
        // empty.
        try (Cursor cursor = resolver.query(uri, new String[]{RemoteConfigProvider.COLUMN_ID}, null, null, null)) {
            return cursor == null ? 0 : cursor.getCount();
        }
    }

    /**
     * The oldest records, at most max; ids holds their row ids in the same order.
     */
    public List<JSONObject> peek(int max, List<Long> ids) {
        List<JSONObject> records = new ArrayList<>();
        // The limit travels as a "limit" query parameter on the URI, since this query call has no
        // limit argument.
        Uri limited = uri.buildUpon().appendQueryParameter("limit", String.valueOf(max)).build();
        try (Cursor cursor = resolver.query(limited, null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndex(RemoteConfigProvider.COLUMN_ID));
                try {
                    records.add(new JSONObject(cursor.getString(cursor.getColumnIndex(RemoteConfigProvider.COLUMN_DATA))));
                    ids.add(id);
                } catch (JSONException e) {
                    // A row whose text is not valid JSON is deleted at once and left out, so it
                    // cannot block later peeks, and ids stays aligned with records.
                    remove(id, id);
                }
            }
        }
        return records;
    }

    public void remove(long firstId, long lastId) {
        // The range is inclusive: remove(5, 9) deletes every row with id 5 to 9, and a single row
        // is remove(id, id).
        resolver.delete(uri, RemoteConfigProvider.COLUMN_ID + " >= ? AND " + RemoteConfigProvider.COLUMN_ID + " <= ?",
                new String[]{String.valueOf(firstId), String.valueOf(lastId)});
    }
}
