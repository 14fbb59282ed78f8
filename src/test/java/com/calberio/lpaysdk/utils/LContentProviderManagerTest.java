/*
 * Checks under Robolectric that LContentProviderManager.getPayInfo gives null when no provider is
 * registered for LContentProviderManager.AUTHORITY, and maps the last row of the returned cursor
 * into a CalberioPayInfo once one is. The nested provider serves a fixed two-row cursor, so the
 * test can tell which row the manager keeps.
 */
package com.calberio.lpaysdk.utils;

import static org.junit.Assert.*;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LContentProviderManagerTest {

    public static class PayInfoProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns come from the caller's projection, so each three-value row fits only a
            // three-column projection; MatrixCursor.addRow throws on any other length.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] { "1", "first", "100" });
            cursor.addRow(new Object[] { "2", "last", "200" });
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void getPayInfoReturnsTheLastRowOrNullWithoutProvider() {
        // Runs before setupContentProvider, so nothing answers the authority yet.
        assertNull(LContentProviderManager.getPayInfo(RuntimeEnvironment.getApplication()));

        Robolectric.setupContentProvider(PayInfoProvider.class, LContentProviderManager.AUTHORITY);
        CalberioPayInfo info = LContentProviderManager.getPayInfo(RuntimeEnvironment.getApplication());
        assertEquals("2", info.id);
        assertEquals("last", info.payBrand);
        assertEquals("200", info.startTime);
    }
}
