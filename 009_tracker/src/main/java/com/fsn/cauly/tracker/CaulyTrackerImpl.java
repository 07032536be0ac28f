/*
 * Implements the tracker API by turning each call into a request object built on a stored
 * application context, or into shared state. Session calls and every event overload create a new
 * CaulyTrackEventRequest per call, and install referrers go through CaulyInstallRequest. Age and
 * gender go into the data map held by TrackerInternalConst, which later request URLs read.
 * traceDeepLink stores the link's query values in preferences, where TrackerInternalConst adds
 * them to requests until their deadline passes. The constructor must run first, because every
 * method reads the static context it sets.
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
    /**
     * Static, so every instance shares it and the most recently constructed tracker's context
     * wins.
     */
    private static Context mContext;
    public static boolean debugMode = false;

    public CaulyTrackerImpl(Context context, CaulyTrackerBuilder builder) {
        // The application context is kept here, but the raw context goes to TrackerInternalConst,
        // so passing an Activity makes later requests carry a page parameter.
        this.mContext = context.getApplicationContext();
        TrackerInternalConst.setDataObject(context, builder.dataObj);
    }

    @Override
    public void startSession() {
        CaulyTrackEventRequest requestTask = new CaulyTrackEventRequest(mContext);
        requestTask.requestTrackEvent("session", "start");
    }

    @Override
    public void closeSession() {
        CaulyTrackEventRequest requestTask = new CaulyTrackEventRequest(mContext);
        requestTask.requestTrackEvent("session", "close");
    }

    @Override
    public void sendInstallReferrer(String referrerStr) {
        CaulyInstallRequest requestTask = new CaulyInstallRequest(mContext);
        requestTask.request(referrerStr);
    }


    /**
     * Submits a custom event to the server.
     */
    @Override
    public void trackEvent(String event_name) {
        CaulyTrackEventRequest requestTask = new CaulyTrackEventRequest(mContext);

        requestTask.requestTrackEvent(event_name);
    }

    /**
     * Submits a custom event to the server.
     */
    @Override
    public void trackEvent(String event_name, String param) {
        CaulyTrackEventRequest requestTask = new CaulyTrackEventRequest(mContext);
        requestTask.requestTrackEvent(event_name, param);
    }

    /**
     * This overload is not on the interface, so only callers holding this class can send a raw
     * JSON body.
     */
    public void trackEvent(String event_name, JSONObject params) {
        CaulyTrackEventRequest requestTask = new CaulyTrackEventRequest(mContext);
        requestTask.requestTrackEvent(event_name, params);
    }

    @Override
    public void trackEvent(String eventName, CaulyTrackerEvent attributes) {
        CaulyTrackEventRequest requestTask = new CaulyTrackEventRequest(mContext);
        // A null attributes object throws NullPointerException before any request is made.
        requestTask.requestTrackEvent(eventName, attributes.toJson());
    }

    @Override
    public void trackEvent(CaulyTrackerDefinedEvent event) {
        CaulyTrackEventRequest requestTask = new CaulyTrackEventRequest(mContext);
        requestTask.requestTrackEvent(event.eventName, event.toJson());
    }

    @Override
    public void setAge(String ageRange) {
        TrackerInternalConst.setAge(ageRange);
    }

    @Override
    public void setGender(String gender) {
        TrackerInternalConst.setGender(gender);
    }

    @Override
    public void traceDeepLink(String url) {
        Logger.writeLog(Logger.LogLevel.Debug, url);
        TrackerPrefUtil.setStrValue(mContext, "deeplink", url);
        Uri parseUri = Uri.parse(url);
        JSONObject etcCaulyParam = new JSONObject();
        Set<String> queryKeys = parseUri.getQueryParameterNames();
        // Only keys containing the text cauly_ are kept; cauly_rt_code and cauly_egmt_sec get
        // their own preference entries, and every other matching key goes into one JSON object.
        for (String key : queryKeys) {
            if (!key.contains("cauly_")) {
                continue;
            }
            if (key.equals("cauly_rt_code")) {
                String caulyRtCode = parseUri.getQueryParameter("cauly_rt_code");
                TrackerPrefUtil.setStrValue(mContext, "cauly_rt_code", caulyRtCode);
                Logger.writeLog(Logger.LogLevel.Debug, "caulyRtCode" + caulyRtCode);
            } else if (key.equals("cauly_egmt_sec")) { // lapsed time
                String caulyEgmtSec = parseUri.getQueryParameter("cauly_egmt_sec");
                long now = System.currentTimeMillis();
                try {
                    // Seconds become an absolute millisecond deadline computed in long arithmetic
                    // so large values don't overflow int; for example, cauly_egmt_sec=3600 stores
                    // now plus 3,600,000.
                    long keep_time = now + Integer.parseInt(caulyEgmtSec) * 1000L;
                    TrackerPrefUtil.setLongValue(mContext, "deeplink_expire_time", keep_time);
                } catch (NumberFormatException e) {
                    // not a number: no expiry is set, as without cauly_egmt_sec
                }
                Logger.writeLog(Logger.LogLevel.Debug, "caulyEgmtSec" + caulyEgmtSec);
            } else {
                try {
                    etcCaulyParam.put(key, parseUri.getQueryParameter(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Written even when no other key matched, so a link without such keys replaces the earlier
        // values with an empty JSON object.
        TrackerPrefUtil.setStrValue(mContext, "cauly_param_etc", etcCaulyParam.toString());
    }


}
