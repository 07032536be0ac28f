/*
 * Load failures are the only report, given as a numeric code plus message text.
 */
package com.fsn.cauly.closeview;

/**
 * What an AdView reports to the popup that holds it.
 */
public interface AdActionListener {
	void onLoadError(int code, String message);
}
