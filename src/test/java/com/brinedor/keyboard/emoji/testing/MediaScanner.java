package com.brinedor.keyboard.emoji.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.Robolectric;

/**
 * Host side: a device's media provider scans the file:// output of a camera capture that an app
 * targeting an SDK below 30 asks for, and hands the camera a content:// URI for that file.
 * Robolectric has no provider that answers the scan; this one does, and keeps the path it scanned.
 */
public class MediaScanner extends ContentProvider {
    public static String scannedPath;

    public static void install() {
        Robolectric.setupContentProvider(MediaScanner.class, "media");
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        scannedPath = arg;
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
        return out;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
