/*
 * Turns a URL and JSON parameters into a Volley string request and queues it on the shared
 * CaulyRequestQueue. Only successful response bodies reach the caller's listener. Delivery is
 * asynchronous, so requestUrl returns null and results arrive through the callback.
 */
package com.fsn.cauly.tracker.core;

import android.content.Context;

import com.fsn.cauly.tracker.Logger;
import com.fsn.cauly.tracker.TrackerConst;
import com.fsn.cauly.volley.DefaultRetryPolicy;
import com.fsn.cauly.volley.Response;
import com.fsn.cauly.volley.VolleyError;
import com.fsn.cauly.volley.toolbox.StringRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CaulyHttpClientImpl implements CaulyHttpClient {

	/**
	 * Static, so constructing any instance replaces the context that every instance uses to get
	 * the request queue.
	 */
	private static Context mContext;
	ExecutorService pool;

	public CaulyHttpClientImpl(Context context) {
		mContext = context;
		pool = Executors.newSingleThreadExecutor();
	}

	@Override
	public String requestUrl(String url, JSONObject params, final CaulyHttpClientListener caulyHttpClientListener) {

		try {
			String requestUrlStr = TrackerConst.appendCommonParameters(url);
			requestUrlStr = TrackerConst.appendParams(requestUrlStr, params);
            Logger.writeLog(Logger.LogLevel.Debug, "requestUrl : " + requestUrlStr);
			StringRequest req = new StringRequest(requestUrlStr, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
                    Logger.writeLog(Logger.LogLevel.Debug, "response : " + response);
					caulyHttpClientListener.onResponse(response);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Failures are only printed, so the caller's listener runs on success alone.
					error.printStackTrace();
				}
			});
			// Each attempt starts from the 5000 ms DEFAULT_TIMEOUT, with up to 20 retries before
			// the error listener fires.
			req.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 20, 1.0f));
			CaulyRequestQueue.getInstance(mContext).addToRequestQueue(req);
		} catch (Exception e) {
			// Any exception while building or queuing the request is only logged, and null is
			// still returned.
			Logger.writeLog(Logger.LogLevel.Error, "Failed to request : " + e.getMessage());
		}

		return null;
	}

}
