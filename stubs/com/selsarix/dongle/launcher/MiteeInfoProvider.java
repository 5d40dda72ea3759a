// Stand-in for the dongle's home app (com.selsarix.dongle.launcher), another program of the device:
// the provider (authority com.selsarix.dongle.launcher.mitee) where the large-screen app leaves the
// Miitee ID and the mini-program QR link for the home to show. It keeps the rows it is given.
package com.selsarix.dongle.launcher;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class MiteeInfoProvider extends ContentProvider {
    public static final String AUTHORITY = "com.selsarix.dongle.launcher.mitee";
    private static final String[] COLUMNS = {"miitee_id", "qr_applet"};
    private final List<ContentValues> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (ContentValues row : rows) {
            cursor.addRow(new Object[]{row.getAsString(COLUMNS[0]), row.getAsString(COLUMNS[1])});
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        rows.add(new ContentValues(values));
        return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        for (ContentValues row : rows) {
            row.putAll(values);
        }
        return rows.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = rows.size();
        rows.clear();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
