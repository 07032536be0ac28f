/*
 * Builds the one shared tracker from the track code in the app manifest's meta-data and keeps it
 * in a static field for later lookups. Setters collect user data in dataObj, which build hands to
 * the new CaulyTrackerImpl, so they must be called before build. getTrackerInstance then returns
 * that instance and, while a referrer is still stored in preferences, sends it again on each call.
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
    /**
     * Static, so the last builder's application context is the one getTrackerInstance uses to read
     * preferences.
     */
    private static Context context;
    private boolean isDevMode = false;


    // CaulyTrackerBuilder 사용결과 바로 CaulyTracker를 리턴하지 않고 별도의 Singleton으로 한번의 build call로 생성된 Instance를 사용
    private static CaulyTracker caulyTrackerSingleton;
    // 사용자가 설정하는 각종 데이터를 내부적으로 보관하는 HashMap Builder 외부에서 setter를 이용하여 사용자 데이터를 전달
    protected HashMap<String, Object> dataObj;

    /**
     * Constructor
     *
     * @param context
     */
    public CaulyTrackerBuilder(Context context) {
        this.context = context.getApplicationContext();
        dataObj = new HashMap<>();
        TrackerInternalConst.DEVELOPMENT_MODE = isDevMode;
    }

    // 필수 조건들이 모두 충족되었는지 확인용
    public CaulyTracker build(){
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;

            if (bundle != null) {
                // getString gives null when the meta-data key is absent, so track_code stays null
                // and build returns null.
                dataObj.put("track_code", bundle.getString("cauly_track_code"));
                Logger.writeLog(Logger.LogLevel.Debug, "cauly_track_code: " + bundle.getString("cauly_track_code"));
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String trackCode = (String) dataObj.get("track_code");
        if (trackCode != null && !"".equals(trackCode)) {
            // Each successful build replaces the shared instance, and every build call reads the
            // manifest again.
            caulyTrackerSingleton = new CaulyTrackerImpl(context, this);
            TrackerInternalConst.initSCode(context);

            return caulyTrackerSingleton ;
        } else {
            Log.e("Cauly", "Please set track code First.");
            return null;
        }
    }

    /**
     * Throws until a build has succeeded. The stored referrer is cleared only by a response to the
     * install request, so until then every call sends it again.
     */
    public static CaulyTracker getTrackerInstance() throws CaulyException {
        if(caulyTrackerSingleton != null) {
            // get install referrer
            String referrer = TrackerPrefUtil.getStrValue(context, "referrer", null);
            Logger.writeLog(Logger.LogLevel.Debug,"Install referrer : " + referrer);

            if(referrer !=null){
                caulyTrackerSingleton.sendInstallReferrer(referrer);
            }

            return caulyTrackerSingleton;
        }else {
            throw new CaulyException("tracker not initialized.");
        }
    }

    public CaulyTrackerBuilder setUserId(String id) {
        dataObj.put("user_id", id);
        return this;
    }

    public CaulyTrackerBuilder setAge(String age) {
        dataObj.put("age", age);
        return this;
    }

    public CaulyTrackerBuilder setGender(String gender) {
        dataObj.put("gender", gender);
        return this;
    }

    /**
     * A level of logging
     *
     * @param level log level
     * */
    public CaulyTrackerBuilder setLogLevel(Logger.LogLevel level){
        Logger.setLogLevel(level);
        return this;
    }

    /**
     * build()를 호출하여 기본 Tracker를 생성함
     * */
    public CaulyTracker getDefaultTrackerInstance() {
        // Gives the same result as build, including null when no track code is set.
        return build();
    }
}
