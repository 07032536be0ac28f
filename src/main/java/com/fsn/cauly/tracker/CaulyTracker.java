/*
 * Public tracker API: session start and close, install-referrer delivery, event tracking by name,
 * name plus params or predefined event, user profile fields, and deep-link tracing.
 */
package com.fsn.cauly.tracker;

public interface CaulyTracker {
    /**
     * CaulyTracker Session Management
     * */
    void startSession();
    void closeSession();

    /**
     * 설치 수신자 리퍼러 전달
     * */
    void sendInstallReferrer(String referrer);

    /**
     * Traking Event
     * */
    void trackEvent(String eventName);
    void trackEvent(String eventName, String params);
    void trackEvent(CaulyTrackerDefinedEvent event);

    /*
    *  유저 기본 정보
    * */
    void setAge(String age);
    void setGender(String gender);
    void setUserId(String userId);

    /**
     * deepLink
     * */
    void traceDeepLink(String  data);
}
