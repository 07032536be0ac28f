/*
 * Fire-and-forget logging: the caller builds the request from the event, ad id and key, then
 * starts it with send or execute. run fills only resultCode and keeps no message.
 */
package com.fsn.cauly.offerwall;

import org.json.JSONObject;

/**
 * A log request of an ad: GET serverUrl/log with the event (e.g. "click"), the ad id and its
 * tracking key. The result code is the server's status, -1 when there is no answer.
 */
public class AdLogRequest extends AsyncTaskBase {
    final com.fsn.cauly.closeview.AdContext adContext;
    final String event;
    final String id;
    final String key;

    public AdLogRequest(com.fsn.cauly.closeview.AdContext adContext, String event, String id, String key) {
        this.adContext = adContext;
        this.event = event;
        this.id = id;
        this.key = key;
    }

    public void send() {
        // The same as execute: starts the background run.
        execute();
    }

    @Override
    public void run() {
        try {
            JSONObject answer = new JSONObject(new String(httpGet(adContext.serverUrl + "/log?app_code=" + encode(adContext.appCode)
                    + "&event=" + encode(event) + "&id=" + encode(id) + "&key=" + encode(key)), "UTF-8"));
            // An answer without a status gives -1.
            resultCode = answer.optInt("status", -1);
        } catch (Exception e) {
            // HTTP errors, timeouts and bad JSON all come out as -1.
            resultCode = -1;
        }
    }
}
