/*
 * Implements the tracker by turning each call into a fresh request object. Session start and close
 * and all event variants go through CaulyTrackEventRequest, and the install referrer goes through
 * CaulyInstallRequest. User attribute setters write straight into TrackerInternalConst's shared
 * state rather than the builder's map. traceDeepLink parses a deep link's query parameters into
 * preferences: the rt code, an expiry time and the remaining cauly_ parameters as JSON. Those
 * saved values are read by the request classes.
 */
package com.fsn.cauly.tracker;

import android.content.Context;
import android.net.UrlQuerySanitizer;

import com.fsn.cauly.tracker.core.CaulyInstallRequest;
import com.fsn.cauly.tracker.core.CaulyTrackEventRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class CaulyTrackerImpl implements CaulyTracker {
	/**
	 * Static, so every instance uses the application context of the most recently constructed one.
	 */
	private static Context mContext;
	
	public static boolean debugMode = false;
		
	@SuppressWarnings("static-access")
	public CaulyTrackerImpl(Context context, CaulyTrackerBuilder caulyTrackerBuilder){
		this.mContext = context.getApplicationContext();
		TrackerInternalConst.setDataObject(context, caulyTrackerBuilder.dataObj);
	}
	
	@Override
	public void startSession() {
		// Each call builds a new request object, and nothing is kept between calls.
		CaulyTrackEventRequest caulyTrackEventRequest = new CaulyTrackEventRequest(mContext);
		caulyTrackEventRequest.requestTrackEvent("session", "start");
	}

	@Override
	public void closeSession() {
		CaulyTrackEventRequest caulyTrackEventRequest = new CaulyTrackEventRequest(mContext);
		caulyTrackEventRequest.requestTrackEvent("session", "close");
	}

	@Override
	public void sendInstallReferrer(String referrerStr) {
		CaulyInstallRequest caulyInstallRequest = new CaulyInstallRequest(mContext);
		caulyInstallRequest.request(referrerStr); 
	}

	@Override
	public void trackEvent(String eventName) {
		CaulyTrackEventRequest caulyTrackEventRequest = new CaulyTrackEventRequest(mContext);
		caulyTrackEventRequest.requestTrackEvent(eventName);
	}

	@Override
	public void trackEvent(String eventName, String param) {
		CaulyTrackEventRequest caulyTrackEventRequest = new CaulyTrackEventRequest(mContext);
		caulyTrackEventRequest.requestTrackEvent(eventName, param);
	}
	
	@Override
	public void trackEvent(String eventName, JSONObject params) {
		CaulyTrackEventRequest caulyTrackEventRequest = new CaulyTrackEventRequest(mContext);
		caulyTrackEventRequest.requestTrackEvent(eventName, params);
	}
	
	@Override
	public void trackEvent(CaulyTrackerDefinedEvent event) {
		CaulyTrackEventRequest caulyTrackEventRequest = new CaulyTrackEventRequest(mContext);
		caulyTrackEventRequest.requestTrackEvent(event.eventName, event.toJson());
	}
	
	@Override
	public void setAge(String age) {
		// Changes made after build() go to TrackerInternalConst, not to the builder's dataObj.
		TrackerInternalConst.setAge(age);		
	}

	@Override
	public void setGender(String gender) {
		TrackerInternalConst.setGender(gender);
	}
	
	@Override
	public void setUserId(String userId) {
		TrackerInternalConst.setUserId(userId);
	}

	/**
	 * Saves the raw link under deeplink, then walks its query parameters. cauly_rt_code and
	 * cauly_egmt_sec get their own keys and set deeplink_expire_time, and every other name
	 * containing cauly_ goes into a JSON object saved as cauly_param_etc.
	 */
	public void traceDeepLink(String data)
	{	
		Logger.writeLog(Logger.LogLevel.Debug, data);
		
		TrackerPrefUtil.setStrValue(mContext, "deeplink", data);
		
		String cauly_rt_code = "";
		
		long cauly_deeplink_expire_time;	
		
		String cauly_egmt_sec = "";

		JSONObject json = null;
		// the link itself is not decoded: the sanitizer decodes each value once
		UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(data);
		List<UrlQuerySanitizer.ParameterValuePair> params = sanitizer.getParameterList();
				
		for(UrlQuerySanitizer.ParameterValuePair pair : params) {
			Logger.writeLog(Logger.LogLevel.Debug, "pair : " + pair.mParameter + "=" + pair.mValue);
			// This is a substring test, so a name such as x_cauly_y is also collected into the
			// JSON object.
			if(pair.mParameter.contains("cauly_")) {
				if(pair.mParameter.equals("cauly_rt_code")) {
					cauly_rt_code = sanitizer.getValue(pair.mParameter);
					TrackerPrefUtil.setStrValue(mContext, "cauly_rt_code", cauly_rt_code); 
					
					Logger.writeLog(Logger.LogLevel.Debug, "caulyRtCode" + cauly_rt_code);
					
					// cauly_egmt_sec가 존재하지 않으면, 초기 값은 100분 설정.
					if (!sanitizer.hasParameter("cauly_egmt_sec")) {
						long currentTime = System.currentTimeMillis();
						cauly_deeplink_expire_time =  currentTime + 100 * 60 * 1000; // 100분
						TrackerPrefUtil.setLongValue(mContext, "deeplink_expire_time", cauly_deeplink_expire_time);
						Logger.writeLog(Logger.LogLevel.Debug, "caulyEgmtSec not exsist : default 100 min applied.");
					}

				}else if(pair.mParameter.equals("cauly_egmt_sec")) {
					cauly_egmt_sec = sanitizer.getValue(pair.mParameter);
					TrackerPrefUtil.setStrValue(mContext, "cauly_egmt_sec", cauly_egmt_sec); 
					
					long currentTime = System.currentTimeMillis();
					try {
						// Seconds to milliseconds: cauly_egmt_sec=60 gives now + 60,000 ms.
						cauly_deeplink_expire_time =  currentTime + Long.parseLong(cauly_egmt_sec) * 1000; // 단위: second
						TrackerPrefUtil.setLongValue(mContext, "deeplink_expire_time", cauly_deeplink_expire_time);
					} catch (NumberFormatException e) {
						Logger.writeLog(Logger.LogLevel.Debug, "caulyEgmtSec invalid : " + cauly_egmt_sec);
					}
					
					Logger.writeLog(Logger.LogLevel.Debug, "caulyEgmtSec" + cauly_egmt_sec);
				}else {
					if(json == null) {
						json = new JSONObject();
					}
					
					try {
						json.put(pair.mParameter, sanitizer.getValue(pair.mParameter));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}			
		
		// Removing the key when no extra parameters came keeps values from an earlier link from
		// lingering. cauly_rt_code and the expiry are not cleared this way.
		if(json != null) {
			TrackerPrefUtil.setStrValue(mContext, "cauly_param_etc", json.toString());
		}else {
			TrackerPrefUtil.removeValue(mContext, "cauly_param_etc");
		}
	}
	
}
