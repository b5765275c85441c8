/*
 * Turns a content, document or file Uri into a filesystem path by reading the "_data" column of
 * the matching content provider row. On KitKat and later, document Uris from the media and
 * downloads providers are mapped to their MediaStore or public-downloads row first. Content Uris
 * are queried as they are, and file Uris give their own path. Anything unmatched, or any failed
 * query, gives null.
 */
package com.quateno.utils;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UriPathResolver {

    public static String getRealPath(Context context, Uri fileUri) {
        // Document Uris need the KitKat API; older systems can only query the Uri directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return getDocumentPath(context, fileUri);
        } else {
            return getPathLegacy(context, fileUri);
        }
    }

    @SuppressLint("NewApi")
    private static String getDocumentPath(Context context, Uri uri) {
        String path = null;
        // A document Uri from any other provider, or a downloads id that is not all digits, leaves
        // the path null.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if (isMediaDocument(uri)) {
                // Media document ids are "type:id". An id without a colon throws out of this
                // method; the type part picks the external table that is looked up.
                String[] mediaDocIdSplit = docId.split(":");

                String mediaDocId = mediaDocIdSplit[1];
                // Any type other than video or audio is looked up in the images table.
                Uri table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                if ("video".equals(mediaDocIdSplit[0])) {
                    table = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(mediaDocIdSplit[0])) {
                    table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                String sel = "_id=?";
                String[] selectionArgs = {mediaDocId};
                path = queryDataColumn(context, table, sel, selectionArgs);
            } else if (isDownloadsDocument(uri) && docId.matches("\\d+")) {
                // A non-numeric downloads id, such as "msf:12", is not a downloads row and gives null.
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        Long.valueOf(docId)
                );
                path = queryDataColumn(context, contentUri, null, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            path = queryDataColumn(context, uri, null, null);
        } else if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        }

        return path;
    }

    private static String getPathLegacy(Context context, Uri uri) {
        return queryDataColumn(context, uri, null, null);
    }

    private static String queryDataColumn(Context context, Uri uri, String sel, String[] selArgs) {
        String path = null;

        // The images DATA constant is the shared "_data" column name, so it serves the video,
        // audio and downloads tables as well.
        String columnName = MediaStore.Images.Media.DATA;
        String[] proj = {columnName};

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, proj, sel, selArgs, null);
            // An empty result or a null cursor leaves the path null.
            if (cursor != null && cursor.moveToFirst()) {

                // A provider without the column throws here; the catch turns that into null.
                int columnIndex = cursor.getColumnIndexOrThrow(proj[0]);
                path = cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            // a failed query leaves the path null
        } finally {
            // Closed in finally so the cursor is released on success and on failure.
            if (cursor != null) {
                cursor.close();
            }
        }

        return path;
    }


    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }


    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

}
