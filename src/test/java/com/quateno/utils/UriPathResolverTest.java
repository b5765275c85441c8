/*
 * Checks UriPathResolver.getRealPath on file URIs, plain content URIs and documents of the media
 * and downloads providers. A fake provider under authority "media" answers queries with a path
 * built from the URI. setUp makes the package manager list a media documents provider, so
 * DocumentsContract treats its URIs as documents. Each test compares the resolved path, or expects
 * null.
 */
package com.quateno.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UriPathResolverTest {

    private static final String MEDIA_DOCS = "com.android.providers.media.documents";

    /** The media store: one row per table, all with _id 7, each with its own path. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor's columns are the caller's projection, so the row's single value fills
            // the first requested column.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (args == null || "7".equals(args[0])) {
                cursor.addRow(new Object[]{"/sdcard/" + uri.getPathSegments().get(1) + "/7"});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        addDocumentsProvider(MEDIA_DOCS, "com.android.providers.media", "MediaDocumentsProvider");
    }

    /** Lets DocumentsContract.isDocumentUri take authority's URIs as documents. */
    private void addDocumentsProvider(String authority, String packageName, String name) {
        ResolveInfo info = new ResolveInfo();
        info.providerInfo = new ProviderInfo();
        info.providerInfo.authority = authority;
        info.providerInfo.packageName = packageName;
        info.providerInfo.name = name;
        // Each call adds one more entry for the same intent, so the downloads test adds its
        // provider next to the media one.
        shadowOf(context.getPackageManager())
                .addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), info);
    }

    @Test
    public void fileAndContentUrisResolve() {
        // A file URI must give its own path; the content URI must be looked up through
        // MediaProvider.
        assertEquals("/sdcard/a.jpg", UriPathResolver.getRealPath(context, Uri.parse("file:///sdcard/a.jpg")));
        assertEquals("/sdcard/images/7", UriPathResolver.getRealPath(context,
                Uri.parse("content://media/external/images/media/7")));
        // No provider exists for authority "nobody", so the resolver must give null rather than
        // throw.
        assertNull(UriPathResolver.getRealPath(context, Uri.parse("content://nobody/x")));
    }

    @Test
    public void mediaDocumentIsLookedUpInItsOwnTable() {
        // "image:7" names the type and the id. The fake puts the table segment into the path, so
        // /sdcard/images/7 shows that the images table was queried with id 7; video and audio are
        // checked the same way.
        assertEquals("/sdcard/images/7", UriPathResolver.getRealPath(context,
                DocumentsContract.buildDocumentUri(MEDIA_DOCS, "image:7")));
        assertEquals("/sdcard/video/7", UriPathResolver.getRealPath(context,
                DocumentsContract.buildDocumentUri(MEDIA_DOCS, "video:7")));
        assertEquals("/sdcard/audio/7", UriPathResolver.getRealPath(context,
                DocumentsContract.buildDocumentUri(MEDIA_DOCS, "audio:7")));
        // Id 8 fails the fake's "7" check, so the cursor is empty and the resolver must give null.
        assertNull(UriPathResolver.getRealPath(context, DocumentsContract.buildDocumentUri(MEDIA_DOCS, "image:8")));
    }

    @Test
    public void downloadsDocumentWithANonNumericIdGivesNoPath() {
        String downloads = "com.android.providers.downloads.documents";
        addDocumentsProvider(downloads, "com.android.providers.downloads", "DownloadStorageProvider");
        // The id "msf:12" is not a number, and the test expects null here rather than a thrown
        // exception.
        assertNull(UriPathResolver.getRealPath(context, DocumentsContract.buildDocumentUri(downloads, "msf:12")));
    }
}
