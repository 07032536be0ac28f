/*
 * Builds the log request from the item and starts it at once in the background. No callback is
 * set, so nothing here reads the server's answer.
 */
package com.fsn.cauly.closeview;

import com.fsn.cauly.offerwall.AdLogRequest;

/**
 * Sends one event of an ad to the ad server as a log request: id the ad id, key the click id, or
 * param when given.
 */
public class AdStatsReporter {
	public static void report(AdContext adContext, AdItem item, String event, String param) {
		new AdLogRequest(adContext, event, "" + item.adId, param != null ? param : "" + item.clickId).execute();
	}
}
