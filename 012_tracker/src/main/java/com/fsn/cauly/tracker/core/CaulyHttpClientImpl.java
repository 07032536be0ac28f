/*
 * Sends tracking requests through the Volley request queue and keeps failed ones for a later
 * retry. requestUrl posts the URL with common and caller parameters, and on a Volley error stores
 * the original url and params in a TrackerQueue. The constructor builds that queue and then calls
 * flush. On a background thread, flush takes one stored entry, resends it with its failure
 * timestamp, and removes it by key once a response arrives.
 */
package com.fsn.cauly.tracker.core;

import android.content.Context;

import com.fsn.cauly.tracker.Logger;
import com.fsn.cauly.tracker.TrackerConst;
import com.fsn.cauly.volley.AuthFailureError;
import com.fsn.cauly.volley.DefaultRetryPolicy;
import com.fsn.cauly.volley.Request;
import com.fsn.cauly.volley.Response;
import com.fsn.cauly.volley.VolleyError;
import com.fsn.cauly.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

class CaulyHttpClientImpl implements CaulyHttpClient {

    /**
     * Static, so every instance shares the Context last passed to a constructor; both request
     * paths hand it to CaulyRequestQueue.getInstance.
     */
    private static Context mContext;
    private TrackerQueue queue;
    ExecutorService pool;

    public CaulyHttpClientImpl(Context context) {
        CaulyHttpClientImpl.mContext = context;
        pool = Executors.newSingleThreadExecutor();
        // The queue must exist before flush is called, because the flush task reads it on another
        // thread.
        queue = new TrackerQueue(mContext);
        flush();
    }

    @Override
    public String requestUrl(final String url, final JSONObject params, final CaulyHttpClientListener caulyHttpClientListener) {

        try {
            // The parameters go into the URL and also into the POST body that getParams builds.
            String requestUrlStr = TrackerConst.appendCommonParameters(url);
            requestUrlStr = TrackerConst.appendParams(requestUrlStr, params);

            Logger.writeLog(Logger.LogLevel.Debug, "requestUrl : " + requestUrlStr);

            StringRequest req = new StringRequest(Request.Method.POST, requestUrlStr, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Logger.writeLog(Logger.LogLevel.Debug, "response : " + response);

                    caulyHttpClientListener.onResponse(response);
                }
            }, new Response.ErrorListener() {
                // The raw url and params are queued, not the expanded URL, so common parameters
                // are appended again when the entry is resent.
                @Override
                public void onErrorResponse(VolleyError error) {
                    // keep the failed request so it can be retried later
                    queue.push(url, params);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> postParams = new HashMap<String, String>();

                    try {
                        // Keys come from params plus the common parameters, but each value is read
                        // from params; a key that params lacks raises JSONException, which is
                        // logged, and that key is left out of the body.
                        JSONObject postJsonParams = TrackerConst.appendCommonParameters(params);
                        Iterator iter = postJsonParams.keys();
                        while (iter.hasNext()) {
                            String key = (String) iter.next();
                            try {
                                String value = params.getString(key);
                                postParams.put(key, value);
                            } catch (JSONException e) {
                                Logger.writeLog(Logger.LogLevel.Error, e.getMessage());
                            }
                        }
                    } catch (Exception e) {
                        Logger.writeLog(Logger.LogLevel.Error, e.getMessage());
                    }

                    Logger.writeLog(Logger.LogLevel.Debug, "postParams : " + postParams);
                    return postParams;
                }
            };

            // Each attempt waits DEFAULT_TIMEOUT with up to 10 retries, and a backoff multiplier
            // of 1.0 keeps the timeout the same on every retry.
            req.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 10, 1.0f));
            CaulyRequestQueue.getInstance(mContext).addToRequestQueue(req);
        } catch (Exception e) {
            Logger.writeLog(Logger.LogLevel.Error, "Failed to request : " + e.getMessage());
        }
        // Always returns null; the response reaches the caller only through the listener.
        return null;
    }


    private void flush() {
        // A new executor is made for each call and shut down right after the task is submitted;
        // shutdown still lets that task run to the end.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            public void run() {

                // Only one stored entry is handled per call, and null means nothing is waiting.
                JSONObject failed = queue.pop();

                if(failed != null) {

                    Logger.writeLog(Logger.LogLevel.Debug, "retry " + failed.toString());

                    try {
                        final String key = failed.getString("key");
                        final String url = failed.getString("url");
                        // The params were stored as a JSON string, so they are parsed back into an
                        // object before fail_tstamp is added.
                        final JSONObject params = new JSONObject(failed.getString("params"));

                        params.put("fail_tstamp", failed.getString("fail_tstamp"));

                        String requestUrlStr = TrackerConst.appendCommonParameters(url);
                        requestUrlStr = TrackerConst.appendParams(requestUrlStr, params);

                        Logger.writeLog(Logger.LogLevel.Debug, "requestUrl : " + requestUrlStr);

                        // The two-argument StringRequest uses Volley's default GET, so the retry
                        // carries its data only in the URL.
                        StringRequest req = new StringRequest(requestUrlStr, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Logger.writeLog(Logger.LogLevel.Debug, "response : " + response);

                                // The entry is removed by its key only on success; the error
                                // listener does nothing, so a failed retry leaves the entry
                                // queued.
                                queue.remove(key);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });

                        req.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT, 10, 1.0f));
                        CaulyRequestQueue.getInstance(mContext).addToRequestQueue(req);
                    } catch (Exception e) {
                        Logger.writeLog(Logger.LogLevel.Error, "Failed to request : " + e.getMessage());
                    }
                }
            }
        });
        executorService.shutdown();
    }
}
