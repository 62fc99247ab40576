/*
 * Stand-in for the app store's content provider: the install referrer and the track id it
 * recorded for each installed package (record() is the store recording an install).
 * Queried as content://com.huawei.appmarket.commondata/referrer or .../trackid with the package
 * name as the selection argument; one row with a "value" column, or none.
 */
package com.huawei.appmarket.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class StoreDataProvider extends ContentProvider {
    public static final String AUTHORITY = "com.huawei.appmarket.commondata";
    private static final Map<String, String> records = new HashMap<>();

    public static void record(String packageName, String referrer, String trackId) {
        records.put("referrer/" + packageName, referrer);
        records.put("trackid/" + packageName, trackId);
    }

    public static void clear() {
        records.clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
        String value = records.get(uri.getLastPathSegment() + "/" + selectionArgs[0]);
        if (value != null) {
            cursor.addRow(new Object[]{value});
        }
        return cursor;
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
