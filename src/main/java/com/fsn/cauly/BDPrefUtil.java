/*
 * Thin static wrappers over PreferenceUtils that let the facade read named preference files and
 * write single values.
 */
package com.fsn.cauly;

import android.content.Context;
import android.content.SharedPreferences;

import com.fsn.cauly.blackdragoncore.utils.PreferenceUtils;

/**
 * The facade's name for the core's PreferenceUtils. Single values go to the "Default" file, where
 * the core reads them back ("CID", "TOAST_TOP").
 */
class BDPrefUtil extends PreferenceUtils
{
	static SharedPreferences getPref(Context context, String name)
	{
		return getPrefs(context, name);
	}

	static void setStrValue(Context context, String key, String value)
	{
		putString(context, key, value);
	}

	static void setBoolValue(Context context, String key, boolean value)
	{
		// commit writes synchronously, so the value is stored once this returns.
		getPrefs(context, "Default").edit().putBoolean(key, value).commit();
	}
}
