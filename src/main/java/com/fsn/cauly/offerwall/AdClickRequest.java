/*
 * Runs the click request off the main thread and keeps the answer in the task. resultCode holds
 * the status, which getStatus returns, and message holds the text. The caller sets the package
 * before starting, then reads both in its callback.
 */
package com.fsn.cauly.offerwall;

import org.json.JSONObject;

/**
 * The click request of an ad: GET serverUrl/click with the ad id, the source ("toast", "display"
 * or "close") and the package. The server answers {"status":..,"message":..}; a negative status
 * is a refusal whose message is shown to the user. No answer counts as status -1.
 */
public class AdClickRequest extends AsyncTaskBase {
    final com.fsn.cauly.closeview.AdContext adContext;
    final int adId;
    final String source;
    String packageName;
    String message;

    public AdClickRequest(com.fsn.cauly.closeview.AdContext adContext, int adId, String source) {
        this.adContext = adContext;
        this.adId = adId;
        this.source = source;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getStatus() {
        return getResultCode();
    }

    public String getMessage() {
        return message;
    }

    @Override
    public void run() {
        try {
            // A null package or app code goes out as an empty value, because encode turns null
            // into "".
            JSONObject answer = new JSONObject(new String(httpGet(adContext.serverUrl + "/click?app_code=" + encode(adContext.appCode)
                    + "&ad_id=" + adId + "&source=" + encode(source) + "&package=" + encode(packageName)), "UTF-8"));
            // An answer without a status counts as -1; one without a message gives "".
            resultCode = answer.optInt("status", -1);
            message = answer.optString("message", "");
        } catch (Exception e) {
            // Any failure, including an HTTP error or bad JSON, ends here as -1 with the
            // exception's message.
            resultCode = -1;
            message = "Network error: " + e.getMessage();
        }
    }
}
