/*
 * Carries out the public tracker calls: session, event and install-referrer calls each build a new
 * request object and drop any exception, while user data setters go straight to
 * TrackerInternalConst. traceDeepLink reads a link's query and keeps cauly_rt_code, an expiry time
 * and any other cauly_ parameters in preferences. When the link has no cauly_ parameter, it traces
 * each parameter value as a link of its own. The context is static, so the last constructed
 * instance sets it for all.
 */
package com.fsn.cauly.tracker;

import android.content.Context;
import android.net.Uri;
import android.net.UrlQuerySanitizer;

import com.fsn.cauly.tracker.core.CaulyInstallRequest;
import com.fsn.cauly.tracker.core.CaulyTrackEventRequest;

import org.json.JSONException;
import org.json.JSONObject;

class CaulyTrackerImpl implements CaulyTracker {
    private static Context mContext = null;
    public static boolean debugMode = false;

    /**
     * Constructor
     */
    public CaulyTrackerImpl(Context context, CaulyTrackerBuilder builder) {
        mContext = context.getApplicationContext();
        TrackerInternalConst.setDataObject(context, builder.dataObj);    // builder를 통해 setting 됐던 데이터를 모두 복사
    }

    /**
     * CaulyTracker Session Management
     */
    @Override
    public void startSession() {
        // Each request object creates an HTTP client whose constructor also resends one stored
        // failed request in the background. Any exception here is dropped, so a failed call gives
        // the caller no sign.
        try {
            CaulyTrackEventRequest caulyTrackEventRequest = new CaulyTrackEventRequest(mContext);
            caulyTrackEventRequest.requestTrackEvent("session", "start");
        } catch (Exception e) {
        }
    }

    @Override
    public void closeSession() {
        try {
            CaulyTrackEventRequest caulyTrackEventRequest = new CaulyTrackEventRequest(mContext);
            caulyTrackEventRequest.requestTrackEvent("session", "close");
        } catch (Exception e) {
        }
    }

    /**
     * 설치 수신자 리퍼러 전달
     */
    @Override
    public void sendInstallReferrer(String referrerStr) {
        try {
            CaulyInstallRequest caulyInstallRequest = new CaulyInstallRequest(mContext);
            caulyInstallRequest.request(referrerStr);
        } catch (Exception e) {
        }
    }

    /**
     * Traking Event
     */
    @Override
    public void trackEvent(String eventName) {

        try {
            CaulyTrackEventRequest caulyTrackEventRequest = new CaulyTrackEventRequest(mContext);
            caulyTrackEventRequest.requestTrackEvent(eventName);
        } catch (Exception e) {
        }
    }

    @Override
    public void trackEvent(String eventName, String parameters) {
        try {
            CaulyTrackEventRequest caulyTrackEventRequest = new CaulyTrackEventRequest(mContext);
            caulyTrackEventRequest.requestTrackEvent(eventName, parameters);
        } catch (Exception e) {
        }
    }

    public void trackEvent(String eventName, JSONObject parameters) {
        try {
            CaulyTrackEventRequest caulyTrackEventRequest = new CaulyTrackEventRequest(mContext);
            // A null parameters object fails inside the request and is dropped here like any other
            // exception.
            caulyTrackEventRequest.requestTrackEvent(eventName, parameters);
        } catch (Exception e) {
        }
    }

    @Override
    public void trackEvent(CaulyTrackerDefinedEvent event) {
        try {
            CaulyTrackEventRequest caulyTrackEventRequest = new CaulyTrackEventRequest(mContext);
            // toJson supplies event_name itself. A Purchase event name sends the data to the
            // purchase path instead of the event path.
            caulyTrackEventRequest.requestTrackEvent(event.eventName, event.toJson());
        } catch (Exception e) {
        }
    }

    /*
     *  유저 기본 정보
     * */
    @Override
    public void setAge(String age) {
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


    //deeplink의 cauly_rt_code, cauly_egmt_sec(초) 및 기타 cauly_ 파라미터를 저장함
    @Override
    public void traceDeepLink(String data) {
        // Also ends the recursion below, because getQueryParameter gives null for a missing value
        // and an empty value returns at once.
        if (mContext == null || data == null || data.isEmpty()) {
            Logger.writeLog(Logger.LogLevel.Debug, "raw data : empty");
            return;
        }

        try {
            Logger.writeLog(Logger.LogLevel.Debug, "raw data : " + data);

            // The raw link is stored before parsing, so a retraced inner value overwrites the
            // outer link under this key.
            TrackerPrefUtil.setStrValue(mContext, "deeplink", data);

            Uri uri = Uri.parse(data);

            // the link itself is not decoded: the sanitizer and Uri decode each value once
            UrlQuerySanitizer mSanitizer = new UrlQuerySanitizer(data);
            // Created only when another cauly_ parameter appears, which decides below whether the
            // stored set is replaced or removed.
            JSONObject etcCaulyParam = null;
            Boolean cauly_param_found = false;

            for (UrlQuerySanitizer.ParameterValuePair pair : mSanitizer.getParameterList()) {
                Logger.writeLog(Logger.LogLevel.Debug, "pair : " + pair.mParameter + "=" + pair.mValue);

                // Uses contains, not a prefix check, so a name such as ref_cauly_x also counts as
                // a cauly_ parameter.
                if (pair.mParameter.contains("cauly_")) {
                    cauly_param_found = true;

                    if (pair.mParameter.equals("cauly_rt_code")) {
                        String caulyRtCode = mSanitizer.getValue(pair.mParameter);

                        TrackerPrefUtil.setStrValue(mContext, "cauly_rt_code", caulyRtCode);
                        Logger.writeLog(Logger.LogLevel.Debug, "caulyRtCode" + caulyRtCode);

                        // hasParameter checks the whole link, so a cauly_egmt_sec anywhere, before
                        // or after, sets the expiry in its own branch. Without it the expiry is
                        // now plus 6,000,000 ms.
                        if (!mSanitizer.hasParameter("cauly_egmt_sec")) {
                            //cauly_egmt_sec에 관한 parameter가 없을 경우 default 100Min expire 로 적용함
                            long currentTime = System.currentTimeMillis();
                            long expireTime = currentTime + (100 * 60 * 1000);

                            TrackerPrefUtil.setLongValue(mContext, "deeplink_expire_time", expireTime);
                            Logger.writeLog(Logger.LogLevel.Debug, "caulyEgmtSec not exsist : default 100 min applied.");
                        }
                    } else if (pair.mParameter.equals("cauly_egmt_sec")) {
                        String caulyEgmtSec = mSanitizer.getValue(pair.mParameter);

                        TrackerPrefUtil.setStrValue(mContext, "cauly_egmt_sec", caulyEgmtSec);

                        long currentTime = System.currentTimeMillis();
                        long expireTime;
                        try {
                            // For example, cauly_egmt_sec=3600 gives now plus 3,600,000 ms. A
                            // negative value is accepted and gives a time already past.
                            expireTime = currentTime + (Long.parseLong(caulyEgmtSec) * 1000);  // cauly_egmt_sec(초단위) => mSec값으로 변환
                        } catch (NumberFormatException e) {
                            expireTime = currentTime + (100 * 60 * 1000);  // not a number: the default 100 min, as without cauly_egmt_sec
                        }

                        TrackerPrefUtil.setLongValue(mContext, "deeplink_expire_time", expireTime);
                        Logger.writeLog(Logger.LogLevel.Debug, "caulyEgmtSec" + caulyEgmtSec);
                    } else {
                        //다른 cauly_ parameter 발견시
                        if (etcCaulyParam == null)
                            etcCaulyParam = new JSONObject();
                        try {
                            etcCaulyParam.put(pair.mParameter, mSanitizer.getValue(pair.mParameter));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Runs on every trace that gets this far, so a link without other cauly_ parameters
            // clears the previously stored set, while cauly_rt_code and the expiry remain.
            if (etcCaulyParam != null) {
                TrackerPrefUtil.setStrValue(mContext, "cauly_param_etc", etcCaulyParam.toString());
            } else {
                TrackerPrefUtil.removeValue(mContext, "cauly_param_etc");
            }

            //cauly_ 파라미터가 없으면 각 파라미터 값을 deeplink로 보고 다시 추적함
            if (cauly_param_found == false) {
                for (UrlQuerySanitizer.ParameterValuePair pair : mSanitizer.getParameterList()) {
                    Logger.writeLog(Logger.LogLevel.Debug, "Retrace : " + pair.mParameter + "=" + pair.mValue);

                    traceDeepLink(uri.getQueryParameter(pair.mParameter));
                }
            }
        } catch (Exception e) {
        }
    }
}
