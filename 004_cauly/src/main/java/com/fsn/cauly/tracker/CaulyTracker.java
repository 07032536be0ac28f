package com.fsn.cauly.tracker;

/**
 * Get an instance from CaulyTrackerBuilder.build(), or later from
 * CaulyTrackerBuilder.getTrackerInstance(). The defined-event overload takes the package-private
 * CaulyTrackerDefinedEvent, so callers outside the package pass a subclass such as
 * CaulyTrackerPurchaseEvent.
 */
public interface CaulyTracker {

	/**
	 * call this function when app execute(in onCreate of main activity)
	 */
	void startSession();

	/**
	 * call this function when app finish(in onFinish of main activity)
	 */
	void closeSession();

	/**
	 * connect install referrer for campaign tracking
	 *
	 * @param referrerStr
	 */
	void sendInstallReferrer(String referrerStr);

	/**
	 * trackEvent
	 *
	 * @param eventName
	 */
	void trackEvent(String eventName);

	/**
	 * trackEvent & custom parameter
	 *
	 * @param eventName
	 * @param param1
	 */
	void trackEvent(String eventName, String param1);

	/**
	 * trackEvent & custom event
	 *
	 * @param eventName
	 * @param eventObject
	 */
	void trackEvent(String eventName, CaulyTrackerEvent eventObject);

	/**
	 * trackEvent / defined event
	 *
	 * @param eventObject
	 */
	void trackEvent(CaulyTrackerDefinedEvent eventObject);

	/**
	 * set user age
	 *
	 * @param age
	 */
	void setAge(String age);

	/**
	 * set user gender
	 *
	 * @param gender
	 */
	void setGender(String gender);

}
