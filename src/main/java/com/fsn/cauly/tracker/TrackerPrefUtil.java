/*
 * Static wrappers over one private SharedPreferences file: every getter and setter goes through
 * getPref with PREF_NAME, and a missing key yields the caller's default.
 */
package com.fsn.cauly.tracker;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The tracker's stored values (advertising id, referrer, deep-link values, queued requests) in the
 * SharedPreferences file "fsn_tracker".
 */
public class TrackerPrefUtil {

	private static final String PREF_NAME = "fsn_tracker";

	/**
	 * This takes any file name, so it is the only way to reach files other than PREF_NAME.
	 */
	public static SharedPreferences getPref(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static String getStrValue(Context context, String key, String defValue) {
		return getPref(context, PREF_NAME).getString(key, defValue);
	}

	public static void setStrValue(Context context, String key, String value) {
		// commit writes synchronously, so the value is stored before the method returns.
		getPref(context, PREF_NAME).edit().putString(key, value).commit();
	}

	public static long getLongValue(Context context, String key, long defValue) {
		return getPref(context, PREF_NAME).getLong(key, defValue);
	}

	public static void setLongValue(Context context, String key, long value) {
		getPref(context, PREF_NAME).edit().putLong(key, value).commit();
	}

	public static void removeValue(Context context, String key) {
		// After removal, the getters return the caller's default.
		getPref(context, PREF_NAME).edit().remove(key).commit();
	}
}
