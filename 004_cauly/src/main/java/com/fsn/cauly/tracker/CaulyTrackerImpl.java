/*
 * Implements the tracker by turning each call into a new one-off request object built on the
 * application context. Session start and close and all custom events go through the event request,
 * and the install referrer goes through the install request. The constructor passes the builder's
 * map to TrackerInternalConst, which reads it for common parameters. So setAge and setGender here
 * change what every later request carries.
 */
package com.fsn.cauly.tracker;

import android.content.Context;

import com.fsn.cauly.tracker.core.CaulyInstallRequest;
import com.fsn.cauly.tracker.core.CaulyTrackEventRequest;

import org.json.JSONObject;

class CaulyTrackerImpl implements CaulyTracker {

    /**
     * Static, so all instances share it and the latest construction wins.
     */
    private static Context mContext;
    public static boolean debugMode = false;

    public CaulyTrackerImpl(Context context, CaulyTrackerBuilder builder) {
        mContext = context.getApplicationContext();
        TrackerInternalConst.setDataObject(context, builder.dataObj);
    }

    public void startSession() {
        CaulyTrackEventRequest caulyTrackEventRequest = new CaulyTrackEventRequest(mContext);
        // A session is reported as an ordinary event named session, with start or close as its
        // single parameter.
        caulyTrackEventRequest.requestTrackEvent("session", "start");
    }

    public void closeSession() {
        CaulyTrackEventRequest caulyTrackEventRequest = new CaulyTrackEventRequest(mContext);
        caulyTrackEventRequest.requestTrackEvent("session", "close");
    }

    public void sendInstallReferrer(String referrerStr) {
        CaulyInstallRequest caulyInstallRequest = new CaulyInstallRequest(mContext);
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

    public void trackEvent(String eventName, CaulyTrackerEvent event) {
        CaulyTrackEventRequest caulyTrackEventRequest = new CaulyTrackEventRequest(mContext);
        // The event is converted to JSON here, so a null event throws NullPointerException before
        // any request is made.
        caulyTrackEventRequest.requestTrackEvent(eventName, event.toJson());
    }

    public void trackEvent(CaulyTrackerDefinedEvent event) {
        CaulyTrackEventRequest caulyTrackEventRequest = new CaulyTrackEventRequest(mContext);
        // Both name and payload come from the predefined event; for example, a purchase event
        // sends its fixed name with the fields from its toJson().
        caulyTrackEventRequest.requestTrackEvent(event.eventName, event.toJson());
    }

    public void setAge(String age) {
        // Writes into the shared data map, so requests made after this include the new age.
        TrackerInternalConst.setAge(age);
    }

    public void setGender(String gender) {
        TrackerInternalConst.setGender(gender);
    }
}
