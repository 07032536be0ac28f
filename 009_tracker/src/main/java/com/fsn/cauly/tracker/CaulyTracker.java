/*
 * Declares the public tracking calls: session start and close, install-referrer delivery, custom
 * and predefined events, the age and gender attributes, and deep-link tracing. CaulyTrackerImpl
 * implements each one by sending a request or by storing shared state.
 */
package com.fsn.cauly.tracker;

public interface CaulyTracker {
    /**
     * Start Cauly Tracker
     */
    public abstract void startSession();

    /**
     * Close Cauly Tracker
     */
    public abstract void closeSession();

    /**
     * 수집된 installReferrerString을 전달한다.
     * @param referrerStr    수집한 referrerString
     */
    public abstract void sendInstallReferrer(String referrerStr);

    /**
     * Submits a custom event to the server.
     */
    public abstract void trackEvent(String event_name);

    /**
     * Submits a custom event to the server.
     */
    public abstract void trackEvent(String event_name, String param);

    /**
     * Submits a custom event to the server.
     */
    public abstract void trackEvent(String eventName, CaulyTrackerEvent attributes);

    /**
     * The predefined event supplies both its own name and its JSON body.
     */
    public abstract void trackEvent(CaulyTrackerDefinedEvent event);

    public abstract void setAge(String ageRange);

    public abstract void setGender(String gender);

    public abstract void traceDeepLink(String url);
}
