/*
 * Returns one id per installation: the first call stores a random UUID in private preferences, and
 * later calls return that stored value.
 */
package com.evrevio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * One random id per installation, kept in the app's preferences.
 */
public class UuidUtils {

	private static final String PREFS_NAME = "data_center";
	private static final String KEY_UUID = "uuid";

	public static String getUUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String uuid = sp.getString(KEY_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is saved before it is returned.
			sp.edit().putString(KEY_UUID, uuid).commit();
		}
		return uuid;
	}
}
