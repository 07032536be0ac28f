/*
 * Gathers user attributes into a map, then build() adds the track code from the app manifest
 * meta-data and creates the tracker. It keeps that tracker and the application context in static
 * fields shared by every builder. getTrackerInstance() returns the stored tracker and replays any
 * saved install referrer on each call, so build() must have succeeded first or it throws.
 */
package com.fsn.cauly.tracker;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.fsn.cauly.tracker.exception.CaulyException;

import java.util.HashMap;

public class CaulyTrackerBuilder {
	private static Context context;
	private static CaulyTracker caulyTrackerSingleton;
	private boolean isDevMode = false;
	protected HashMap<String, Object> dataObj;
	
	public CaulyTrackerBuilder(Context context) {
		CaulyTrackerBuilder.context = context.getApplicationContext();
		this.dataObj = new HashMap<String, Object>();
		// isDevMode is never changed in this class, so every construction writes false here.
		TrackerInternalConst.DEVELOPMENT_MODE = this.isDevMode;
	}

	public CaulyTracker build() {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo app = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = app.metaData;
			// metaData is null when the manifest declares no <meta-data>
			if (bundle != null) {
				// A missing cauly_track_code key stores null, which the check below rejects.
				this.dataObj.put("track_code", bundle.getString("cauly_track_code"));
				Logger.writeLog(Logger.LogLevel.Debug, "cauly_track_code: " + bundle.getString("cauly_track_code"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String trackCode = (String) this.dataObj.get("track_code");
		// Missing meta-data, a missing key or an empty value all end here: no tracker is made and
		// the static singleton keeps whatever it held before.
		if (trackCode == null || ("").equals(trackCode)) {
			Log.e("Cauly", "Please set track code First.");
			return null;
		}
		// The builder itself is passed so the tracker can hand dataObj to TrackerInternalConst;
		// each successful build() replaces the shared instance.
		caulyTrackerSingleton = new CaulyTrackerImpl(context, this);
		TrackerInternalConst.initSCode(context);
		return caulyTrackerSingleton;
	}

	public static CaulyTracker getTrackerInstance() throws CaulyException
	{
		if (caulyTrackerSingleton != null) 
		{
			String referrer = TrackerPrefUtil.getStrValue(context, "referrer", null);
			Logger.writeLog(Logger.LogLevel.Debug, "Install referrer : "+ referrer);
			if (referrer != null) 
			{
				// The stored referrer is not removed here, so it is sent again on every call while
				// it stays saved.
				caulyTrackerSingleton.sendInstallReferrer(referrer);
			}
			return caulyTrackerSingleton;
		}else {
			throw new CaulyException("tracker not initialized.");	
		}
	}
		
	public CaulyTrackerBuilder setUserId(String userId) {
		this.dataObj.put("user_id", userId);
		return this;
	}

	public CaulyTrackerBuilder setAge(String age) {
		this.dataObj.put("age", age);
		return this;
	}

	public CaulyTrackerBuilder setGender(String gender) {
		this.dataObj.put("gender", gender);
		return this;
	}

	public CaulyTrackerBuilder setLogLevel(Logger.LogLevel logLevel) {
		Logger.setLogLevel(logLevel);
		return this;
	}
}
