/*
 * Reads and writes SharedPreferences. Single values go to a private file named "Default", while
 * string lists are stored as JSON array text in the app's default preferences.
 * getActiveSuspendNames reads the suspend list from that default store, keeps entries of the form
 * name::seconds whose time is still in the future, writes the pruned list back, and returns the
 * kept names joined with commas.
 */
package com.fsn.cauly.blackdragoncore.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PreferenceUtils {

	public static SharedPreferences getPrefs(final Context context,
			final String configName) {
		return context.getSharedPreferences(configName, Context.MODE_PRIVATE);
	}

	public static void putString(Context context, String key, String value) {
		SharedPreferences.Editor editor = getPrefs(context, "Default").edit();
		editor.putString(key, value);
		// commit writes synchronously and returns once the value is stored.
		editor.commit();
	}

	public static String getString(Context context, String key, String defaultValue) {
		return getPrefs(context, "Default").getString(key, defaultValue);
	}
	
	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return getPrefs(context, "Default").getBoolean(key, defaultValue);
	}
	
	public static void putStringList(Context context, String key, ArrayList sList) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		JSONArray a = new JSONArray();

		for (int i = 0; i < sList.size(); i++) {
			a.put(sList.get(i));
		}

		// An empty list stores null, which getStringList reads back as an empty list.
		if (!sList.isEmpty()) {
			editor.putString(key, a.toString());
		} else {
			editor.putString(key, null);
		}

		editor.commit();
	}

	public static ArrayList getStringList(Context context, String key) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String json = prefs.getString(key, null);
		ArrayList<String> list = new ArrayList<String>();
		if (json != null) {
			try {
				// Malformed JSON throws here, before any entry is read, so the result is an empty
				// list.
				JSONArray a = new JSONArray(json);

				for (int i = 0; i < a.length(); i++) {
					// optString gives the text form of non-string entries.
					list.add(a.optString(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return list;
	}
	
	public static String getActiveSuspendNames(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		String json = sp.getString("KEY_SUSPEND_ITEMS", null);
		String suspendNames = "";

		ArrayList<String> list = new ArrayList<String>();
		if (json != null) {
			try {
				JSONArray a = new JSONArray(json);

				for (int i = 0; i < a.length(); i++) {
					String suspendItem = a.optString(i);
					
					if (suspendItem == null || !suspendItem.contains("::"))
						continue;
					
					// "abc::200" gives name abc and a time of 200 seconds since the epoch, which
					// is compared with the current time in seconds.
					String ts = suspendItem.split("::")[1];
					String name = suspendItem.split("::")[0];
					
					// A non-numeric time throws here, which ends the scan, so only the entries
					// kept before it are saved back.
					long suspendUntil = Long.parseLong(ts);
					
					if (suspendUntil > System.currentTimeMillis() / 1000) {
						list.add(suspendItem);
						// Each kept name is followed by a comma, so two names give "a,b,".
						suspendNames += name + ",";
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The pruned list is written back even when nothing was read, which stores null for an
		// empty result.
		PreferenceUtils.putStringList(context, "KEY_SUSPEND_ITEMS", list);
		
		return suspendNames;
	}
}
