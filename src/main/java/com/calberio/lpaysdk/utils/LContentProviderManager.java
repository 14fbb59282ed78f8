/*
 * Builds the content URIs of a provider under one authority and reads the pay-info table into a
 * CalberioPayInfo. getPayInfo queries the pay-info URI for the three CalberioPayInfo columns and
 * copies them into a new object.
 */
package com.calberio.lpaysdk.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * ContentProvider工具类
 *
 */
public class LContentProviderManager {

    // database declarations
    public final static String AUTHORITY = "com.calberio.lajoinprovider";
    public final static String PATH_MULTIPLE_USER = "users";
    /**
     * The "#" is a UriMatcher-style wildcard, so the URI parsed from this path holds a literal "#"
     * rather than a real row id.
     */
    public final static String PATH_SINGLE_USER = "users/#";
    public final static String PATH_CONFIG = "config";
    public final static String PATH_PAYINFO = "payinfo";
    /**
     * 多用户表执行URI
     */
    public final static Uri CONTENT_URI_MULTIPLE_USER = Uri
            .parse("content://" + AUTHORITY + "/" + PATH_MULTIPLE_USER);
    /**
     * 单个用户表执行URI
     */
    public final static Uri CONTENT_URI_SIGNLE_USER = Uri
            .parse("content://" + AUTHORITY + "/" + PATH_SINGLE_USER);

    /**
     * 游戏Config表执行URI
     */
    public final static Uri CONTENT_URI_CONFIG = Uri
            .parse("content://" + AUTHORITY + "/" + PATH_CONFIG);

    /**
     * 支付信息表执行URI
     */
    public final static Uri CONTENT_URI_PAYINFO = Uri
            .parse("content://" + AUTHORITY + "/" + PATH_PAYINFO);

    /**
     * 读取支付信息
     * 
     * @param context
     * @return 支付信息
     */
    public static CalberioPayInfo getPayInfo(Context context) {
        // Stays null when the resolver returns no cursor, so callers must handle a null result.
        CalberioPayInfo payinfo = null;

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(
                CONTENT_URI_PAYINFO,
                new String[] { CalberioPayInfo.KEY_ID, CalberioPayInfo.KEY_PAYBRAND, CalberioPayInfo.KEY_STARTTIME },
                null, null, null);

        if (cursor != null) {
            // Created as soon as a cursor exists, so an empty table yields an object whose fields
            // are still the empty defaults.
            payinfo = new CalberioPayInfo();
            if (cursor.moveToFirst()) {
                // Each row overwrites the same object, so with several rows only the last one's
                // values are returned.
                do {
                    payinfo.id = cursor.getString(
                            cursor.getColumnIndex(CalberioPayInfo.KEY_ID));
                    payinfo.payBrand = cursor.getString(
                            cursor.getColumnIndex(CalberioPayInfo.KEY_PAYBRAND));
                    payinfo.startTime = cursor.getString(
                            cursor.getColumnIndex(CalberioPayInfo.KEY_STARTTIME));
                } while (cursor.moveToNext());

            }
            // Closed only on the non-null path, after all rows have been read.
            cursor.close();
        }
        return payinfo;
    }

}
