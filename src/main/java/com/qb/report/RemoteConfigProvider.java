package com.qb.report;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Holds the remote config and the queue of unsent records for every process of the app (declared
 * in the manifest with the authority {@code <package>.qbreport.provider}). Constructed with a package
 * name, an instance only names the URIs.
 * <ul>
 * <li>config: one row with the column {@link #COLUMN_CONFIG}; an insert replaces it and notifies
 * observers of {@link #getUri()}.</li>
 * <li>events: rows of {@link #COLUMN_ID} and {@link #COLUMN_DATA} in insertion order; a query
 * takes the parameter "limit", a delete a selection with arguments.</li>
 * </ul>
 */
public class RemoteConfigProvider extends ContentProvider {

    public static final String COLUMN_CONFIG = "config";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATA = "data";

    private static final String TABLE_CONFIG = "config";
    private static final String TABLE_EVENTS = "events";

    private String authority;
    private SQLiteOpenHelper helper;

    public RemoteConfigProvider() {
    }

    public RemoteConfigProvider(String packageName) {
        this.authority = authority(packageName);
    }

    private static String authority(String packageName) {
        return packageName + ".qbreport.provider";
    }

    public Uri getUri() {
        return Uri.parse("content://" + authority + "/" + TABLE_CONFIG);
    }

    public Uri getEventsUri() {
        return Uri.parse("content://" + authority + "/" + TABLE_EVENTS);
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        authority = authority(context.getPackageName());
        helper = new SQLiteOpenHelper(context, "qb_report.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_CONFIG + " (" + COLUMN_ID + " INTEGER PRIMARY KEY, "
                        + COLUMN_CONFIG + " TEXT)");
                db.execSQL("CREATE TABLE " + TABLE_EVENTS + " (" + COLUMN_ID
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_DATA + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private String table(Uri uri) {
        String path = uri.getLastPathSegment();
        if (TABLE_CONFIG.equals(path) || TABLE_EVENTS.equals(path)) {
            return path;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        return helper.getReadableDatabase().query(table, projection, selection, selectionArgs, null, null,
                COLUMN_ID, uri.getQueryParameter("limit"));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (TABLE_CONFIG.equals(table)) {
            ContentValues row = new ContentValues(values);
            row.put(COLUMN_ID, 1);
            db.replace(TABLE_CONFIG, null, row);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }
        return ContentUris.withAppendedId(uri, db.insert(TABLE_EVENTS, null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
