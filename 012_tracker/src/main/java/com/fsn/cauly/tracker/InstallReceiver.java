/*
 * Receives the install-referrer broadcast, keeps the referrer text, and copies its tracking query
 * values into the same preference entries a deep link fills. While it works, it raises
 * TrackerInternalConst.isInstallCheck, which makes request URLs and JSON take their track_code
 * from app meta-data. It also starts the background advertising ID lookup that request building
 * later polls for. Any exception, including a non-numeric expiry in the referrer, lowers the flag
 * again and is otherwise swallowed.
 */
package com.fsn.cauly.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.fsn.cauly.tracker.util.CaulyUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * referrer를 파싱하기 위해 별도로 두는 클래스
 */
public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //referrer 추출
        String action = intent.getAction();

        // Only this action is handled; every other broadcast is ignored.
        if (action.equals("com.android.vending.INSTALL_REFERRER")) {
            String referrerStr = intent.getStringExtra("referrer");
            if (referrerStr != null) {
                try {
                    // The referrer is stored URL-encoded; traceReferrer decodes it back, so the
                    // text it parses is the same as received.
                    referrerStr = URLEncoder.encode(referrerStr, "UTF-8");

                    // referrer에 따라 track_code가 달라지도록 설정
                    TrackerInternalConst.isInstallCheck = true;
                    // Starts the background thread that fills GID and LIMIT_ADID_TRACKING, which
                    // getSCode and getLimitAdTrackingEnabled wait for.
                    TrackerInternalConst.initSCode(context);
                    TrackerInternalConst.setContext(context);

                    SharedPreferences prf = context.getSharedPreferences("fsn_tracker", Context.MODE_PRIVATE);
                    // commit writes synchronously, so the value is persisted before parsing
                    // begins.
                    prf.edit().putString("referrer", referrerStr).commit();

                    traceReferrer(referrerStr, context);

                    // Lowered here on success and in the catch below, so the flag stays raised
                    // only while this call runs.
                    TrackerInternalConst.isInstallCheck = false;

                } catch (Exception e) {
                    TrackerInternalConst.isInstallCheck = false;
                }
            }
        }
    }

    /**
     * referrer 데이터에서 매체정보(cauly_ 로 시작되는) 추출함.
     */
    private void traceReferrer(String data, Context context) throws UnsupportedEncodingException {

        // utf-8로 decode 해서 필터링 해줌
        String decodedData = URLDecoder.decode(data, "UTF-8");
        // The filtered text is placed after a bare ? on a fixed scheme, so Uri reads its key=value
        // pairs as query parameters. getQueryParameter then decodes each value once more.
        data = "caulytracker://?" + CaulyUtils.filterReferrer(decodedData);

        Uri uri = Uri.parse(data);
        JSONObject etcCaulyParam = null;
        Set<String> keys = uri.getQueryParameterNames();
        for (String key : keys) {
            // Same matching as deep links: any key containing cauly_ is taken, with two keys
            // stored on their own and the rest collected as extras.
            if(key.contains("cauly_")) {
                if(key.equals("cauly_rt_code")) {
                    String caulyRtCode = uri.getQueryParameter("cauly_rt_code");
                    TrackerPrefUtil.setStrValue(context, "cauly_rt_code", caulyRtCode);
                    Logger.writeLog(Logger.LogLevel.Debug, "caulyRtCode" + caulyRtCode);
                }else if(key.equals("cauly_egmt_sec")){
                    String caulyEgmtSec = uri.getQueryParameter("cauly_egmt_sec");
                    TrackerPrefUtil.setStrValue(context, "cauly_egmt_sec", caulyEgmtSec);

                    long currentTime = System.currentTimeMillis();
                    // A non-numeric value throws NumberFormatException here, which ends parsing
                    // and reaches the catch in onReceive. By then cauly_egmt_sec has already been
                    // stored and the extras have not.
                    long expireTime = currentTime+(1000)*Long.parseLong(caulyEgmtSec);
                    TrackerPrefUtil.setLongValue(context, "deeplink_expire_time",expireTime);

                    Logger.writeLog(Logger.LogLevel.Debug, "caulyEgmtSec" + caulyEgmtSec);
                }else{
                    if(etcCaulyParam == null){
                        etcCaulyParam = new JSONObject();
                    }
                    try {
                        etcCaulyParam.put(key, uri.getQueryParameter(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Extras are replaced as a whole, or removed when the referrer carries none.
        if(etcCaulyParam != null){
            TrackerPrefUtil.setStrValue(context, "cauly_param_etc", etcCaulyParam.toString());
        }else{
            TrackerPrefUtil.removeValue(context,"cauly_param_etc");
        }
    }
}
