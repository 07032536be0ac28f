/*
 * Sends tracking requests through a shared Volley request queue and keeps failed ones in a
 * TrackerQueue for a later resend. requestUrl posts the request. When Volley reports an error, the
 * caller's url and params are stored. Each construction creates the queue and then calls flush.
 * flush resends the newest stored entry on a background thread and deletes it only once a response
 * arrives.
 */
package com.fsn.cauly.tracker.core;

import android.content.Context;

import com.fsn.cauly.tracker.Logger;
import com.fsn.cauly.tracker.Logger.LogLevel;
import com.fsn.cauly.tracker.TrackerConst;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http client
 * 
 */
class CaulyHttpClientImpl implements CaulyHttpClient {

	/**
	 * Static, so each new instance replaces the context that every instance uses to reach the
	 * request queue.
	 */
	private static Context mContext;

	private TrackerQueue queue;

	public CaulyHttpClientImpl(Context context) {

		mContext = context;

		// The field is always null at this point, so every instance builds its own queue over the
		// same shared store.
		if (queue == null)
			queue = new TrackerQueue(mContext);

		flush();
	}

	@Override
	public String requestUrl(final String url, final JSONObject params, final CaulyHttpClientListener caulyHttpClientListener) {
		try {
			String requestUrlStr = TrackerConst.appendCommonParameters(url);
			requestUrlStr = TrackerConst.appendParams(requestUrlStr, params);

			Logger.writeLog(LogLevel.Debug, "requestUrl : " + requestUrlStr);

			// On error the plain url and params are stored, not the expanded URL, so a resend
			// appends the common parameters again.
			StringRequest req = new StringRequest(Request.Method.POST, requestUrlStr, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					Logger.writeLog(LogLevel.Debug, "response : " + response);

					caulyHttpClientListener.onResponse(response);
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {

					queue.push(url, params);
				}
			}) {
				/**
				 * Builds the POST parameters
				 * */
				@Override
				protected Map<String, String> getParams() throws AuthFailureError {
					Map<String, String> postParams = new HashMap<String, String>();

					try {
						JSONObject postJsonParams = TrackerConst.appendCommonParameters(params);

						Iterator<String> iter = postJsonParams.keys();
						while (iter.hasNext()) {
							String key = iter.next();
							try {
								String value = params.getString(key);
								postParams.put(key, value);

							} catch (JSONException e) {
								Logger.writeLog(LogLevel.Error, e.getMessage());
							}
						}
					} catch (Exception e) {
						Logger.writeLog(LogLevel.Error, e.getMessage());
					}

					Logger.writeLog(LogLevel.Debug, "postParams : " + postParams);

					return postParams;
				}
			};

			// Volley adds timeout times multiplier after each try, so 1.0 doubles it: with
			// DEFAULT_TIMEOUT T the tries wait T, 2T, 4T and so on, for up to 10 retries before
			// the error listener runs.
			req.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 10, 1.0F));

			// Adding request to request queue
			CaulyRequestQueue.getInstance(mContext).addToRequestQueue(req);
		} catch (Exception e) {
			Logger.writeLog(LogLevel.Error, "Failed to request : " + e.getMessage());
		}

		// Always null; the body reaches the caller only through the listener.
		return null;
	}

	/**
	 * Re-send the failed request
	 */
	private void flush() {
		// shutdown below lets this single task finish, then frees the thread.
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.execute(new Runnable() {
			public void run() {
				try {
					// pop does not delete, so the entry stays stored until the success listener
					// removes it.
					final JSONObject item = queue.pop();

					if (item != null) {
						Logger.writeLog(LogLevel.Debug, "retry " + item.toString());

						final String key = item.getString("key");
						String url = item.getString("url");
						// params was stored as a nested object; getString gives its JSON text,
						// which is parsed back here.
						JSONObject params = new JSONObject(item.getString("params"));
						params.put("fail_tstamp", item.getString("fail_tstamp"));

						String requestUrlStr = TrackerConst.appendCommonParameters(url);
						requestUrlStr = TrackerConst.appendParams(requestUrlStr, params);

						Logger.writeLog(LogLevel.Debug, "requestUrl : " + requestUrlStr);

						// No method is passed, so this is a GET. On error nothing happens and the
						// entry waits for the next flush.
						StringRequest req = new StringRequest(requestUrlStr, new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								Logger.writeLog(LogLevel.Debug, "response : " + response);

								queue.remove(key);
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
							}
						});

						req.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 10, 1.0F));

						// Adding request to request queue
						CaulyRequestQueue.getInstance(mContext).addToRequestQueue(req);
					}
				} catch (Exception e) {
					Logger.writeLog(LogLevel.Error, "Failed to request : " + e.getMessage());
				}
			}
		});
		executorService.shutdown();
	}
}
