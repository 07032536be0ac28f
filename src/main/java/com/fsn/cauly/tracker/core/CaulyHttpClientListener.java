/*
 * Callback that receives the raw response body of a successful tracker request.
 */
package com.fsn.cauly.tracker.core;

public interface CaulyHttpClientListener {
	public void onResponse(String response);
}
