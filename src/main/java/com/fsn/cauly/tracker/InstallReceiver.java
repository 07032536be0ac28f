/*
 * Handles the install referrer broadcast. The referrer extra is URL-encoded and stored under
 * "referrer" in the "fsn_tracker" preferences, then decoded again and parsed as query parameters.
 * Parameters whose names contain "cauly_" are saved through TrackerPrefUtil: cauly_rt_code and
 * cauly_egmt_sec each under their own key, with cauly_egmt_sec in seconds setting
 * deeplink_expire_time, and all others collected into one JSON object stored as cauly_param_etc.
 * TrackerInternalConst.isInstallCheck is set while this runs and cleared both on success and in
 * the catch.
 */
package com.fsn.cauly.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
			
			String referrer = intent.getStringExtra("referrer");

			// Without a referrer extra nothing is stored and the flag is never set.
			if(referrer !=null ) {
				try {
					// The preference keeps this encoded form; traceReferrer decodes it back to the
					// raw string before parsing.
					referrer = URLEncoder.encode(referrer, "UTF-8");
					TrackerInternalConst.isInstallCheck = true;
					TrackerInternalConst.initSCode(context);
					TrackerInternalConst.setContext(context);
					context.getSharedPreferences("fsn_tracker", Context.MODE_PRIVATE).edit().putString("referrer",referrer).commit();
					traceReferrer(referrer,context);
					TrackerInternalConst.isInstallCheck = false;
				} catch (Exception e) {
					TrackerInternalConst.isInstallCheck = false;
				}
			}
		}
	}

	/**
	 * Its UnsupportedEncodingException, like any other exception, is caught in onReceive, which
	 * then clears isInstallCheck.
	 */
	private void traceReferrer(String strUri, Context context) throws UnsupportedEncodingException {
		strUri = URLDecoder.decode(strUri, "UTF-8");
		// referrer is a bare query string; give it a scheme so Uri can parse its parameters
		strUri = "caulytracker://?"+strUri;


		Uri uri = Uri.parse(strUri);
		JSONObject etcCaulyParam = new JSONObject();
		Set<String> keys = uri.getQueryParameterNames();
		// Same parameter handling as CaulyTrackerImpl.traceDeepLink, so keep the two in step.
		for (String key : keys) {
			// This matches "cauly_" anywhere in the name, so a key such as "x_cauly_y" falls into
			// the generic branch below; keys without it are dropped.
			if (key.contains("cauly_")) {
				if(key.equals("cauly_rt_code")){
					String caulyRtCode = uri.getQueryParameter("cauly_rt_code");
					TrackerPrefUtil.setStrValue(context,"cauly_rt_code", caulyRtCode);
					Logger.writeLog(Logger.LogLevel.Debug, "caulyRtCode"+caulyRtCode);
					// Setting the default only when cauly_egmt_sec is absent means the order of
					// keys in the loop cannot let this default overwrite an explicit expiry.
					if (uri.getQueryParameter("cauly_egmt_sec") == null) {
						// no cauly_egmt_sec: the default 100 min expiry, as in traceDeepLink
						TrackerPrefUtil.setLongValue(context,"deeplink_expire_time", System.currentTimeMillis()+100*60*1000);
					}
				} else if( key.equals("cauly_egmt_sec")) {
					String caulyEgmtSec = uri.getQueryParameter("cauly_egmt_sec");
					TrackerPrefUtil.setStrValue(context,"cauly_egmt_sec", caulyEgmtSec);

					long currentTime = System.currentTimeMillis();
					long expireTime;
					try {
						// For example, "30" gives the current time plus 30 * 1000 = 30000 ms.
						expireTime = currentTime+Long.parseLong(caulyEgmtSec)*1000;
					} catch (NumberFormatException e) {
						expireTime = currentTime+100*60*1000; // not a number: the default 100 min, as without cauly_egmt_sec
					}
					TrackerPrefUtil.setLongValue(context,"deeplink_expire_time", expireTime);
					Logger.writeLog(Logger.LogLevel.Debug, "caulyEgmtSec"+caulyEgmtSec);
				} else {
					try {
						etcCaulyParam.put(key,uri.getQueryParameter(key));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// This is written even when no extra parameters were found, as "{}", replacing any earlier
		// value.
		TrackerPrefUtil.setStrValue(context,"cauly_param_etc", etcCaulyParam.toString());
	}
}
