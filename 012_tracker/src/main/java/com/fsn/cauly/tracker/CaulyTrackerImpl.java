/*
 * Turns each public tracker call into either a network request object or a stored value. The
 * constructor keeps the application context in a static field that every instance shares. It also
 * hands the builder's data map to TrackerInternalConst, so it must run before any other call.
 * Event and session calls build a fresh CaulyTrackEventRequest each time. User attributes go into
 * the shared map. Deep links are parsed into preference entries that later requests read back.
 */
package com.fsn.cauly.tracker;

import android.content.Context;
import android.net.Uri;

import com.fsn.cauly.tracker.core.CaulyInstallRequest;
import com.fsn.cauly.tracker.core.CaulyTrackEventRequest;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class CaulyTrackerImpl implements CaulyTracker {

    public static boolean debugMode = false;

    /**
     * Static, so the most recently constructed instance decides the context every instance uses.
     */
    private static Context mContext;

    public CaulyTrackerImpl(Context context, CaulyTrackerBuilder builder) {
        // Only the application context is kept here, so no Activity is held by this class.
        mContext = context.getApplicationContext();
        // The raw context, which may be an Activity, goes to TrackerInternalConst; request
        // building adds a page value when that context is an Activity.
        TrackerInternalConst.setDataObject(context, builder.dataObj);
    }

    public void startSession() {
        CaulyTrackEventRequest caulyTrackEventRequest = new CaulyTrackEventRequest(mContext);
        // A session boundary is sent as an ordinary event named session, with start or close as
        // its parameter.
        caulyTrackEventRequest.requestTrackEvent("session", "start");
    }

    public void closeSession() {
        CaulyTrackEventRequest caulyTrackEventRequest = new CaulyTrackEventRequest(mContext);
        caulyTrackEventRequest.requestTrackEvent("session", "close");
    }

    public void sendInstallReferrer(String referrerStr) {
        CaulyInstallRequest caulyInstallRequest = new CaulyInstallRequest(mContext);
        // The referrer text is passed through unchanged; any parsing is left to
        // CaulyInstallRequest.
        caulyInstallRequest.request(referrerStr);
    }

    public void trackEvent(String eventName) {
        CaulyTrackEventRequest caulyTrackEventRequest = new CaulyTrackEventRequest(mContext);
        caulyTrackEventRequest.requestTrackEvent(eventName);
    }

    public void trackEvent(String eventName, String param) {
        CaulyTrackEventRequest caulyTrackEventRequest = new CaulyTrackEventRequest(mContext);
        caulyTrackEventRequest.requestTrackEvent(eventName, param);
    }

    public void trackEvent(String eventName, JSONObject params) {
        CaulyTrackEventRequest caulyTrackEventRequest = new CaulyTrackEventRequest(mContext);
        caulyTrackEventRequest.requestTrackEvent(eventName, params);
    }

    public void trackEvent(CaulyTrackerDefinedEvent event) {
        CaulyTrackEventRequest caulyTrackEventRequest = new CaulyTrackEventRequest(mContext);
        // A predefined event goes through the JSON path, using its own name and its JSON form as
        // the parameters.
        caulyTrackEventRequest.requestTrackEvent(event.eventName, event.toJson());
    }

    /**
     * Nothing is sent now: the value lands in the shared map and is added to every later request
     * built by TrackerInternalConst.
     */
    public void setAge(String age) {
        TrackerInternalConst.setAge(age);
    }

    public void setGender(String gender) {
        TrackerInternalConst.setGender(gender);
    }

    public void setUserId(String userId) {
        TrackerInternalConst.setUserId(userId);
    }

    /**
     * deeplink 데이터에서 매체정보(cauly_ 로 시작되는) 추출함.
     */
    public void traceDeepLink(String data) {
        Logger.writeLog(Logger.LogLevel.Debug, data);

        // The raw link is saved before parsing, so it is kept even when it holds no tracking keys.
        TrackerPrefUtil.setStrValue(mContext, "deeplink", data);

        // the link itself is not decoded: getQueryParameter decodes each value once
        Uri uri = Uri.parse(data);
        JSONObject etcCaulyParam = null;
        Set<String> keys = uri.getQueryParameterNames();

        // Keys are matched with contains, not a prefix test. Example:
        // ?cauly_rt_code=R1&cauly_egmt_sec=60&cauly_x=1&utm=a stores R1, sets the expiry to now
        // plus 60,000 ms, collects {"cauly_x":"1"} and ignores utm.
        for (String key : keys) {
            if(key.contains("cauly_")) {
                if(key.equals("cauly_rt_code")) {
                    String caulyRtCode = uri.getQueryParameter("cauly_rt_code");
                    TrackerPrefUtil.setStrValue(mContext, "cauly_rt_code", caulyRtCode);
                    Logger.writeLog(Logger.LogLevel.Debug, "caulyRtCode" + caulyRtCode);
                }else if(key.equals("cauly_egmt_sec")){
                    String caulyEgmtSec = uri.getQueryParameter("cauly_egmt_sec");
                    TrackerPrefUtil.setStrValue(mContext, "cauly_egmt_sec", caulyEgmtSec);

                    long currentTime = System.currentTimeMillis();
                    try {
                        // Seconds become milliseconds added to now. With no stored expiry,
                        // checkCoversionExpireTime treats all deep link values as expired.
                        long expireTime = currentTime+(1000)*Long.parseLong(caulyEgmtSec);
                        TrackerPrefUtil.setLongValue(mContext, "deeplink_expire_time",expireTime);
                    } catch (NumberFormatException e) {
                        // not a number: no expiry is set, as without cauly_egmt_sec
                    }

                    Logger.writeLog(Logger.LogLevel.Debug, "caulyEgmtSec" + caulyEgmtSec);
                }else{
                    if(etcCaulyParam == null){
                        etcCaulyParam = new JSONObject();
                    }
                    try {
                        etcCaulyParam.put(key, uri.getQueryParameter(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Keys absent from this link leave earlier cauly_rt_code and cauly_egmt_sec entries in
        // place. Only the collected extras are replaced as a whole, or removed when none arrive.
        if(etcCaulyParam != null){
            TrackerPrefUtil.setStrValue(mContext, "cauly_param_etc", etcCaulyParam.toString());
        }else{
            TrackerPrefUtil.removeValue(mContext,"cauly_param_etc");
        }
    }
}
