/*
 * Sends the event name "impression" through AdStatsReporter; a non-null param replaces the click
 * id as the key.
 */
package com.fsn.cauly.closeview;

/**
 * Tells the ad server that an ad was shown (a log request with event "impression").
 */
public class AdImpressionReporter {
	public static void report(AdContext adContext, AdItem item, String param) {
		AdStatsReporter.report(adContext, item, "impression", param);
	}
}
