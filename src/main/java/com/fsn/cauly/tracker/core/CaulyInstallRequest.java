/*
 * Reports an install to the tracker's /install endpoint, adding the referrer when one is given.
 * Once the server answers, it clears the saved referrer preference.
 */
package com.fsn.cauly.tracker.core;

import android.content.Context;

import com.fsn.cauly.tracker.Logger;
import com.fsn.cauly.tracker.TrackerConst;
import com.fsn.cauly.tracker.TrackerPrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CaulyInstallRequest {

	private final static String REQUEST_URL_INSTALL_REFERRER = "/install";

	private CaulyHttpClient caulyHttpClient;
	private Context 		mContext;

	public CaulyInstallRequest(Context context) {
        mContext = context;
		caulyHttpClient = new CaulyHttpClientImpl(context);
	}

	public String request(String referrer) {
		
		JSONObject params = new JSONObject();
		
		// A null or empty referrer sends the request with no parameters rather than an empty
		// referrer field.
		if (referrer != null && referrer.length() > 0)
		{
			try
			{
				params.put("referrer", referrer);
			}
            catch (JSONException e)
			{
                Logger.writeLog(Logger.LogLevel.Error, e.getMessage());
			}
		}
		
		String requestUrl = TrackerConst.getTrackerUrl() + REQUEST_URL_INSTALL_REFERRER;
		
		// Returns whatever the client returns, which is null in CaulyHttpClientImpl. If the
		// request fails, the preference stays set because the listener runs only on success.
		return caulyHttpClient.requestUrl(requestUrl, params, new CaulyHttpClientListener() {
			
			@Override
			public void onResponse(String response) {
				
				TrackerPrefUtil.removeValue(mContext, "referrer");
				// 폴백이지만 응답에 상관없이 referrer 값은 지워준다.
			}
		});
	}

}
