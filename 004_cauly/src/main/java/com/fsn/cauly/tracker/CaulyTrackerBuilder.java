/*
 * Collects tracker settings and creates the one process-wide tracker. build() reads the track code
 * from the app's manifest meta-data and stops if it is missing. Otherwise it creates the
 * implementation, which hands this builder's map to TrackerInternalConst. It then copies the
 * dev-mode flag, starts the advertising-ID lookup and sends any stored install referrer.
 * getTrackerInstance returns that static instance, so a successful build() must come first.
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
    private Context context;
    private boolean isDevMode = false;
    private static CaulyTracker caulyTrackerSingleton;
    protected HashMap<String, Object> dataObj;

    public CaulyTrackerBuilder(Context context) {
        // Keeps the application context, so neither the builder nor the tracker holds an Activity.
        this.context = context.getApplicationContext();
        dataObj = new HashMap<String, Object>();
    }

    public CaulyTracker build() {

        try {

            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            if (bundle != null) {
                // A missing meta-data entry puts null into the map, and build() then returns null
                // below.
                dataObj.put("track_code", bundle.getString("cauly_track_code"));
                Logger.writeLog(Logger.LogLevel.Debug, "version: " + bundle.getString("cauly_track_code"));
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String trackCode = (String) this.dataObj.get("track_code");
        // A missing code and an empty code both stop here: no tracker is made, and any earlier
        // singleton is kept.
        if (trackCode == null || "".equals(trackCode)) {
            Log.e("Cauly", "Please set track code First.");
            return null;
        }

        // Every successful build replaces the singleton and also the shared data map that request
        // parameters are read from.
        caulyTrackerSingleton = new CaulyTrackerImpl(this.context, this);
        TrackerInternalConst.DEVELOPMENT_MODE = isDevMode;
        TrackerInternalConst.initSCode(context);

        // A referrer stored earlier through TrackerPrefUtil is sent right away through the new
        // tracker.
        String referrer = TrackerPrefUtil.getStrValue(context, "referrer", null);
        Logger.writeLog(Logger.LogLevel.Debug, "Install referrer : " + referrer);
        if (referrer != null)
            caulyTrackerSingleton.sendInstallReferrer(referrer);

        return caulyTrackerSingleton;
    }

    /**
     * Throws until some build() call has succeeded.
     */
    public static CaulyTracker getTrackerInstance() throws CaulyException {
        if (caulyTrackerSingleton != null) {
            return caulyTrackerSingleton;
        } else {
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

    /**
     * Takes effect at once for the whole process. The Logger clamps Debug and Verbose to Info
     * unless DEVELOPMENT_MODE is true at this moment, and build() sets that flag only later.
     */
    public CaulyTrackerBuilder setLogLevel(Logger.LogLevel logLevel) {
        Logger.setLogLevel(logLevel);
        return this;
    }
}
