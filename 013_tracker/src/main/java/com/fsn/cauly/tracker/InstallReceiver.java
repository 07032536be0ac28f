/*
 * Handles the install-referrer broadcast. The referrer is URL-decoded, saved under referrer, and
 * its cauly_ parameters are parsed into preferences as with a deep link, but with a 10-minute
 * default expiry. TrackerInternalConst.isInstallCheck is held true while this runs and reset
 * afterwards, on success or on any exception.
 */
package com.fsn.cauly.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.UrlQuerySanitizer;

import com.fsn.cauly.tracker.util.CaulyUtils;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
			String referrerStr = intent.getStringExtra("referrer");
			if (referrerStr != null) {
				try {
					// Decoded once here, and the sanitizer below decodes each value again, so a
					// value encoded twice in the broadcast arrives fully decoded.
					referrerStr = URLDecoder.decode(referrerStr, "UTF-8");

					TrackerInternalConst.isInstallCheck = true;
					TrackerInternalConst.initSCode(context);
					TrackerInternalConst.setContext(context);

					// commit() writes synchronously, so the referrer is on disk before parsing
					// starts and before the receiver returns.
					context.getSharedPreferences("fsn_tracker", Context.MODE_PRIVATE).edit().putString("referrer", referrerStr).commit();

					traceReferrer(referrerStr, context);

					TrackerInternalConst.isInstallCheck = false;
				} catch (Exception e) {
					TrackerInternalConst.isInstallCheck = false;
				}
			}
		}
	}

	private void traceReferrer(String data, Context ctx) {
		String cauly_rt_code = "";

		String filteredUri = CaulyUtils.filterReferrer(data);

		String cauly_deeplink = filteredUri;

		// UrlQuerySanitizer only parses text after a '?', so this prefix makes the whole filtered
		// referrer its query string.
		String cauly_store_url = "caulytracker://?" + cauly_deeplink;
		String cauly_egmt_sec = "";
		long cauly_deeplink_expire_time;

		JSONObject json = null;
		UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(cauly_store_url);
		List<UrlQuerySanitizer.ParameterValuePair> params = sanitizer.getParameterList();

		for (UrlQuerySanitizer.ParameterValuePair pair : params) {
			Logger.writeLog(Logger.LogLevel.Debug, "pair : " + pair.mParameter + "=" + pair.mValue);
			if (pair.mParameter.contains("cauly_")) {
				if (pair.mParameter.equals("cauly_rt_code")) {
					cauly_rt_code = sanitizer.getValue(pair.mParameter);
					TrackerPrefUtil.setStrValue(ctx, "cauly_rt_code", cauly_rt_code);

					Logger.writeLog(Logger.LogLevel.Debug, "caulyRtCode" + cauly_rt_code);

					// cauly_egmt_sec가 존재하지 않으면, 초기 값은 10분 설정.
					if (!sanitizer.hasParameter("cauly_egmt_sec")) {
						long currentTime = System.currentTimeMillis();
						// 10 * 60 * 1000 = 600,000 ms, a shorter default than traceDeepLink's
						// 6,000,000 ms.
						cauly_deeplink_expire_time = currentTime + 10 * 60 * 1000; // 10분
						TrackerPrefUtil.setLongValue(ctx, "deeplink_expire_time", cauly_deeplink_expire_time);
						Logger.writeLog(Logger.LogLevel.Debug, "caulyEgmtSec not exsist : default 100 min applied.");
					}

				} else if (pair.mParameter.equals("cauly_egmt_sec")) {
					cauly_egmt_sec = sanitizer.getValue(pair.mParameter);
					TrackerPrefUtil.setStrValue(ctx, "cauly_egmt_sec", cauly_egmt_sec);

					long currentTime = System.currentTimeMillis();
					// There is no catch here. A non-numeric value throws out of traceReferrer,
					// which skips the rest of the loop and the cauly_param_etc update, while keys
					// already written stay saved.
					cauly_deeplink_expire_time = currentTime + Long.parseLong(cauly_egmt_sec) * 1000; // 단위: second
					TrackerPrefUtil.setLongValue(ctx, "deeplink_expire_time", cauly_deeplink_expire_time);

					Logger.writeLog(Logger.LogLevel.Debug, "caulyEgmtSec" + cauly_egmt_sec);
				} else {
					if (json == null) {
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

		// As with deep links, a referrer with no extra cauly_ parameters removes any stored
		// cauly_param_etc.
		if (json != null) {
			TrackerPrefUtil.setStrValue(ctx, "cauly_param_etc", json.toString());
		}else {
			TrackerPrefUtil.removeValue(ctx, "cauly_param_etc");
		}
	}

}
