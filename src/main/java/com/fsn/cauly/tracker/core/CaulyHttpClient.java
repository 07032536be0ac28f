/*
 * Contract for sending a tracker request and receiving its body asynchronously through a listener.
 */
package com.fsn.cauly.tracker.core;

import org.json.JSONObject;

public interface CaulyHttpClient
{
    public static final int DEFAULT_TIMEOUT = 5000;

	String requestUrl(String url, JSONObject params, CaulyHttpClientListener listener);
}
