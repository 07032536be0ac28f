/*
 * Holds the static state and helpers from which every tracking request is built. The context and
 * user data map are set by the tracker constructor or the install receiver, and the setters write
 * into that map. The two appendCommonParameters overloads read the map along with device details,
 * network state, an encrypted advertising ID and stored deep link values, forming either a query
 * string or a JSON body. The advertising ID and ad-tracking limit come from a background thread
 * started by initSCode and are polled from preferences, so request building can block briefly.
 * Expired deep link values are deleted while a request is built.
 */
package com.fsn.cauly.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import com.fsn.cauly.tracker.util.EncryptUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 앱 내에서 공통으로 사용되는 값 모음
 *
 */
class TrackerInternalConst {

    /**
     * Used by the request-building methods without a null check outside the track_code branch, so
     * setContext or setDataObject must run first.
     */
    private static Context mContext;
    /**
     * Starts empty and is replaced by the builder's map in setDataObject. From then on, setAge,
     * setGender and setUserId write into that same map object.
     */
    private static HashMap<String, Object> dataObj = new HashMap();
    /**
     * Raised by the install receiver while it handles a referrer; while true, track_code comes
     * from app meta-data instead of the data map.
     */
    public static boolean isInstallCheck = false;

    /**
     * 개발서버 사용여부 (개발 서버 / Live 서버 접속 환경 변경을 위한 상수값)
     */
    public static boolean DEVELOPMENT_MODE = false;
    /**
     * These values are appended to every request exactly as they are, without URL encoding.
     */
    public static String SDK_VERSION = "1.0.3";
    public static String SCODE_TYPE = "egid";
    public static String SDK_TYPE = "native";

    // 프로토콜
    public final static String PROTOCOL_HTTP = "http://";
    public final static String PROTOCOL_HTTPS = "https://";

    // 서버 주소
    public final static String TRACKER_PRODUCT_SERVER_ADDRESS = "tracker.example";  //라이브 서버 api 도메인
    public final static String TRACKER_STAGE_SERVER_ADDRESS = "stage.example";		    //인스톨/이벤트 로그 테스트 서버 api 도메인

    // 포트
    public final static String TRACKER_SERVER_PORT = "15080";

    public final static int MIN_CLOSE_DELAY = 1000;
    /**
     * Ten minutes in milliseconds: 10 × 60 × 1000 = 600,000.
     */
    public final static int MIN_PREFETCH_TIME = 10 * 60 * 1000; //prefetch
    /**
     * Bounds the preference polling in getSCode and getLimitAdTrackingEnabled. Because the check
     * uses a post-increment, each loop sleeps at most seven times, about 700 ms.
     */
    public final static int DEFAULT_RETRY_LIMIT = 5; //default retry limit
    public static String PLATFORM = "Android";


    // ========== 여기부터 pre-fetch 관련 값임 ==========
    public static String getBasePath(Context context) {

        String path = Environment.getDataDirectory().getAbsolutePath();
        // Appends the package name and a fixed folder to the device data directory, giving <data
        // dir>/data/<package>/caulytacker.
        path += "/data/" + context.getPackageName() + "/caulytacker";

        return path;
    }

    /**
     * server local 설정 파일 path
     */
    public static String getLocalServerConfigPath(Context context) {
        // The product server address is used as the file name in both development and live mode.
        return getBasePath(context)+"/"+TRACKER_PRODUCT_SERVER_ADDRESS;
    }

    /**
     * local path 가져오기
     */
    public static String getFilenameFromUrl(String url, String basePath) {
        url = url.replace(PROTOCOL_HTTP, "");
        url = url.replace(":", "_");
        url = url.replace("/", "_");
        url = url.replace("&", "_");
        url = url.replace("?", "_");

        return basePath + "/" + url;
    }
    // ========== 여기까지 pre-fetch 관련 값임 ==========

    /**
     * 디바이스 제조사
     *
     * @return 제조사
     */
    public static String getManufacturer() {
        // Spaces become underscores because the result is appended to the request URL without
        // encoding; the model below is treated the same way.
        return Build.MANUFACTURER.replace(" ", "_");
    }

    /**
     * 디바이스 모델명
     */
    public static String getDeviceModel() {
        return Build.MODEL.replace(" ", "_");
    }

    /**
     * 에뮬레이터 여부 체크
     */
    public static boolean isEmulator() {
        // Only a brand of exactly generic counts as an emulator.
        return Build.BRAND.equals("generic");
    }

    /**
     * 디바이스 OS 버전
     */
    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static void setAge(String age) {
        dataObj.put("age", age);
    }

    public static void setGender(String gender) {
        dataObj.put("gender", gender);
    }

    public static void setUserId(String userId) {
        dataObj.put("user_id", userId);
    }

    public static String getUdid(Context context) {

        String udid = "";

        // Because of the empty-string prefix, a null ANDROID_ID comes back as the text null rather
        // than as null.
        udid += Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return udid;
    }

    public static String getLang() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 광고 ID와 광고 추적 제한 여부를 백그라운드에서 가져와 저장함
     */
    public synchronized static void initSCode(final Context context) {
        // The lookup runs on its own thread, so this returns at once; synchronized only serializes
        // the creation of that thread.
        Thread scodeUpdater = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        AdvertisingIdClient.AdInfo adInfo;
                        try {
                            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());

                            // Stored as Y or N. If the lookup throws, both keys stay missing, and
                            // the readers give up after the retry limit.
                            TrackerPrefUtil.setStrValue(context, "LIMIT_ADID_TRACKING", adInfo.isLimitAdTrackingEnabled() ? "Y" : "N");
                            TrackerPrefUtil.setStrValue(context, "GID", adInfo.getId());

                        } catch (Exception e) {
                        }
                    }
                });
        scodeUpdater.start();
    }

    public static String getAdid(Context context) {
        return TrackerPrefUtil.getStrValue(context, "GID", "");
    }

    /**
     * AdvertisingID에 대해 모두 동일한 key를 쓰지 않고, 그때 그때 난수를 생성하여 encrypted scode 값을 생성해 준다.
     *
     * @return {암호화된 scode, key}, 광고 ID가 없으면 null
     */
    public static String[] getSCode(Context context) {
        int retCnt = 0;
        // Waits for the initSCode thread to store GID, sleeping 100 ms per round; an interrupt
        // stops the wait early.
        while (TrackerPrefUtil.getStrValue(context, "GID", null) == null) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                Logger.writeLog(Logger.LogLevel.Error, e.getLocalizedMessage());
                break;
            }
            if (retCnt++ > DEFAULT_RETRY_LIMIT) {
                break;
            }
        }
        // An ID that is still missing after the wait reads as empty, which skips encryption and
        // returns null.
        String scode = TrackerPrefUtil.getStrValue(context, "GID", "");
        if (scode != null && scode != "") {
            try {
                Random random = new SecureRandom();
                // The + 100 joins as text, not arithmetic: time 1234567890123 with random 42 gives
                // 123456789012342100, cut to the 16-character key 1234567890123421. The key is
                // returned alongside the code and sent as tstamp.
                String key = (System.currentTimeMillis() + "" + random.nextInt(1000) + 100).substring(0, 16);

                scode = EncryptUtil.encrypt(key, scode);
                // Encoded because the ciphertext is appended to a URL as the scode value.
                scode = URLEncoder.encode(scode, "UTF-8");

                String[] ret = new String[]{scode, key};
                return ret;
            } catch (Exception e) {
                // A failure in key building, encryption or encoding is logged and falls through to
                // return null, so callers leave out scode and tstamp.
                Logger.writeLog(Logger.LogLevel.Error, e.getMessage());
            }
        }
        return null;
    }

    /**
     * limit_ad_tracking 값 가져오는 용.
     */
    public static String getLimitAdTrackingEnabled(Context context) {
        int retCnt = 0;
        // Same bounded wait as getSCode; a value that never appears is returned as an empty
        // string.
        while (TrackerPrefUtil.getStrValue(context, "LIMIT_ADID_TRACKING", null) == null) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                Logger.writeLog(Logger.LogLevel.Error, e.getMessage());
                break;
            }
            if (retCnt++ > DEFAULT_RETRY_LIMIT) {
                break;
            }
        }
        return TrackerPrefUtil.getStrValue(context, "LIMIT_ADID_TRACKING", "");
    }

    /**
     * SHA-1 해쉬를 16진수 문자열로 생성한다.
     */
    public static String sha1(String str) {
        String hashStr = null;
        MessageDigest sha1;
        try {
            sha1 = MessageDigest.getInstance("SHA-1");
            StringBuilder builder = new StringBuilder();
            // getBytes uses the platform default charset. Each byte prints as two lowercase hex
            // digits, giving 40 characters.
            byte[] digest = sha1.digest(str.getBytes());
            for (int i = 0; i < digest.length; i++) {
                builder.append(String.format("%02x", digest[i]));
            }
            hashStr = builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Null is returned if SHA-1 is unavailable.
            Logger.writeLog(Logger.LogLevel.Error, e.getMessage());
        }
        return hashStr;
    }

    /**
     * 액티비티컨텍스트를 입력받았을때만 동작한다.
     *
     * @return 액티비티 클래스의 이름의 해쉬코드를 반환
     */
    public static String getActivityName(Activity activity) {
        if (activity == null) {
            return "";
        }
        // Returns the decimal hash code of the local class name, which can be negative, such as
        // -123.
        return activity.getLocalClassName().hashCode() + "";
    }

    public static String getNetworkType(Context context) {
        String network = "";

        try {
            ConnectivityManager connect = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State mobile = NetworkInfo.State.UNKNOWN;
            if (connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
                mobile = connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            }
            NetworkInfo.State wifi = NetworkInfo.State.UNKNOWN;
            if (connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
                wifi = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            }

            // Mobile is checked first, so the result is 3G when both links are up; CONNECTING
            // counts the same as CONNECTED.
            if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                network = "3G";
            } else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                network = "WIFI";
            } else {
                network = "-";
            }
        } catch (Exception e) {
            // Any exception, such as missing network-state permission or a null service, is
            // reported as permission.
            network = "permission";
        }

        return network;
    }

    public static String buildCommonUrl() {
        // Development mode uses the stage host and adds the port; both modes use plain HTTP.
        if (DEVELOPMENT_MODE) {
            return PROTOCOL_HTTP + TRACKER_STAGE_SERVER_ADDRESS + ":" + TRACKER_SERVER_PORT;
        } else {
            return PROTOCOL_HTTP + TRACKER_PRODUCT_SERVER_ADDRESS;
        }
    }

    public static void setContext(Context context) {
        mContext = context;
    }

    /**
     * Also replaces the context; the map is kept by reference, so later setter calls change the
     * builder's map.
     */
    public static void setDataObject(Context context,HashMap<String, Object> dataObject){
        mContext = context;
        dataObj = dataObject;
    }

    /**
     * JSONObject 파라매터(params)를 받아서 requestUrl에 추가해 줌
     *
     * @param requestUrl build할 url 정보
     * @param params      파라매터
     * @return build된 url 정보
     * @throws UnsupportedEncodingException
     */
    public static String appendParams(String requestUrl, JSONObject params) throws UnsupportedEncodingException {
        // Each pair is appended with a leading &, so requestUrl must already hold a ? and a first
        // parameter. Keys go in as they are and only values are URL-encoded. A key whose value
        // cannot be read is logged and skipped.
        if (params == null) return requestUrl;

        StringBuilder builder = new StringBuilder(requestUrl);
        Iterator<String> iter = params.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            String value;
            try {
                value = params.getString(key);
                builder.append("&" + key + "=" + URLEncoder.encode(value, "UTF-8"));
            } catch (JSONException e) {
                Logger.writeLog(Logger.LogLevel.Error, e.getMessage());
            }
        }
        return builder.toString();
    }

    /**
     * expire 되었으면 저장된 값을 지우고 false, 되지 않았으면 true
     */
    public static boolean checkCoversionExpireTime(){
        long currentTime = System.currentTimeMillis();
        // A missing expiry reads as 0, so values stored without cauly_egmt_sec count as expired
        // and are cleared at the next request.
        long expireTime = TrackerPrefUtil.getLongValue(mContext,"deeplink_expire_time",0);
        if(currentTime > expireTime){
            //초과됬다.

            TrackerPrefUtil.removeValue(mContext,"deeplink_expire_time");
            TrackerPrefUtil.removeValue(mContext,"cauly_rt_code");
            TrackerPrefUtil.removeValue(mContext,"cauly_egmt_sec");
            TrackerPrefUtil.removeValue(mContext,"cauly_param_etc");

            return false;
        }

        return true;
    }

    /**
     * common url에 builder로 생성된 파라매터를 붙여서 전송할 최종 url을 만들어 준다.
     *
     * @param requestUrl build할 url 정보
     * @return 최종 전송할 url
     * @throws UnsupportedEncodingException
     */
    public static String appendCommonParameters(String requestUrl) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder(requestUrl);
        // A ? is added only when missing. track_code then comes first without &, which lets every
        // later parameter start with &.
        if (requestUrl.endsWith("?") == false) {
            builder.append("?");
        }

        // referrer에 따라 track_code가 달라지도록 함
        if (isInstallCheck && mContext != null) {
            // While a referrer is handled, the meta-data track code wins. If the app has none, a
            // fixed install-referrer code is sent instead.
            String trackCode = getTrackCode();
            if (trackCode == null) {
                builder.append("track_code=" + "CAULYINSTALLREFERRER");
            } else {
                builder.append("track_code=" + trackCode);
            }
        } else {
            builder.append("track_code=" + dataObj.get("track_code"));
        }

        // User fields are added only when set and non-empty, each URL-encoded.
        if (dataObj.get("user_id") != null && !"".equals(dataObj.get("user_id"))) {
            builder.append("&user_id=" + URLEncoder.encode((String) dataObj.get("user_id"), "UTF-8"));
        }
        if (dataObj.get("age") != null && !"".equals(dataObj.get("age"))) {
            builder.append("&age=" + URLEncoder.encode((String) dataObj.get("age"), "UTF-8"));
        }
        if (dataObj.get("gender") != null && !"".equals(dataObj.get("gender"))) {
            builder.append("&gender=" + URLEncoder.encode((String) dataObj.get("gender"), "UTF-8"));
        }

        // Can block for about 700 ms waiting for the background lookup, and getSCode below can
        // wait as long again.
        builder.append("&limit_ad_tracking=" + getLimitAdTrackingEnabled(mContext));

        String[] secret = getSCode(mContext);
        if (secret != null) {
            builder.append("&scode=" + secret[0]);
            builder.append("&tstamp=" + secret[1]);
        }

        builder.append("&scode_type=" + TrackerInternalConst.SCODE_TYPE);
        builder.append("&platform=" + TrackerInternalConst.PLATFORM);
        builder.append("&sdk_version=" + TrackerInternalConst.SDK_VERSION);
        builder.append("&lang=" + TrackerInternalConst.getLang());
        builder.append("&version=" + TrackerInternalConst.getOSVersion());
        builder.append("&manufacturer=" + TrackerInternalConst.getManufacturer());
        builder.append("&model=" + TrackerInternalConst.getDeviceModel());
        builder.append("&sdk_type=" + TrackerInternalConst.SDK_TYPE);
        builder.append("&network=" + TrackerInternalConst.getNetworkType(mContext));
        builder.append("&unique_app_id=" + mContext.getPackageName());

        // deeplink 값은 만료되지 않았을 때만 전달
        if(checkCoversionExpireTime()){
            String caulyRtCode = TrackerPrefUtil.getStrValue(mContext,"cauly_rt_code",null);
            if(caulyRtCode != null){
                builder.append("&"+"param_1"+"="+caulyRtCode);
            }
            String caulyEgmtSec = TrackerPrefUtil.getStrValue(mContext,"cauly_egmt_sec",null);
            if(caulyEgmtSec != null){
                builder.append("&"+"param_2"+"="+caulyEgmtSec);
            }
            String caulyParamEtc = TrackerPrefUtil.getStrValue(mContext,"cauly_param_etc",null);
            if(caulyParamEtc != null){
                builder.append("&"+"param_etc"+"="+caulyParamEtc);
            }
        }

        // page값 전달
        if(mContext instanceof Activity){
            builder.append("&"+"page"+"="+getActivityName((Activity)mContext));
        }

        TrackerPrefUtil.getStrValue(mContext,"deeplink",null);

        return builder.toString();

    }

    /**
     * common 파라매터를 json 포멧으로 param에 추가해 준다.
     *
     * @param param 파라매터를 추가할 json 객체
     * @return 파라매터가 추가된 json 객체
     * @throws JSONException
     * @throws UnsupportedEncodingException
     */
    public static JSONObject appendCommonParameters(JSONObject param) throws JSONException, UnsupportedEncodingException {
        // A null param is returned unchanged with no fields added.
        if (param != null) {
            // referrer에 따라 track_code가 달라지도록 함
            if (isInstallCheck && mContext != null) {
                String trackCode = getTrackCode();
                if (trackCode == null) {
                    param.put("track_code", "CAULYINSTALLREFERRER");
                } else {
                    param.put("track_code", trackCode);
                }
            } else {
                param.put("track_code", TrackerInternalConst.dataObj.get("track_code"));
            }


            // User values are URL-encoded even inside JSON, the same as in the query-string form.
            if (TrackerInternalConst.dataObj.get("user_id") != null && !"".equals(dataObj.get("user_id"))) {
                param.put("user_id", URLEncoder.encode((String) TrackerInternalConst.dataObj.get("user_id"), "UTF-8"));
            }
            if (TrackerInternalConst.dataObj.get("age") != null && !"".equals(dataObj.get("age"))) {
                param.put("age", URLEncoder.encode((String)TrackerInternalConst.dataObj.get("age"), "UTF-8"));
            }
            if (TrackerInternalConst.dataObj.get("gender") != null && !"".equals(dataObj.get("gender"))) {
                param.put("gender", URLEncoder.encode((String)TrackerInternalConst.dataObj.get("gender"), "UTF-8"));
            }

            // Unlike the URL overload, no limit_ad_tracking entry is added here; the remaining
            // fields follow the same order and rules.
            String[] secret = getSCode(mContext);
            if (secret != null) {
                param.put("scode", secret[0]);
                param.put("tstamp", secret[1]);
            }
            param.put("scode_type", TrackerInternalConst.SCODE_TYPE);
            param.put("platform", TrackerInternalConst.PLATFORM);
            param.put("sdk_version", TrackerInternalConst.SDK_VERSION);
            param.put("lang", TrackerInternalConst.getLang());
            param.put("version", TrackerInternalConst.getOSVersion());
            param.put("manufacturer", TrackerInternalConst.getManufacturer());
            param.put("model", TrackerInternalConst.getDeviceModel());
            param.put("sdk_type", TrackerInternalConst.SDK_TYPE);
            param.put("network", TrackerInternalConst.getNetworkType(mContext));
            param.put("unique_app_id", mContext.getPackageName());

            // deeplink 값은 만료되지 않았을 때만 전달
            if(checkCoversionExpireTime()){
                String caulyRtCode = TrackerPrefUtil.getStrValue(mContext,"cauly_rt_code",null);
                if(caulyRtCode != null){
                    param.put("param_1",  caulyRtCode);
                }
                String caulyEgmtSec = TrackerPrefUtil.getStrValue(mContext,"cauly_egmt_sec",null);
                if(caulyEgmtSec != null){
                    param.put("param_2",  caulyEgmtSec);
                }
                String caulyParamEtc = TrackerPrefUtil.getStrValue(mContext,"cauly_param_etc",null);
                if(caulyParamEtc != null){
                    param.put("param_etc", caulyParamEtc);
                }
            }

            // page값 전달
            if(mContext instanceof Activity){
                param.put("page", getActivityName((Activity)mContext));
            }
        }

        return param;
    }

    /**
     * @return 앱 meta-data의 cauly_track_code 값, 없으면 null
     */
    private static String getTrackCode() {
        try {
            // Reads the cauly_track_code entry from the app's manifest meta-data. A missing
            // bundle, a missing key or an unknown package all give null.
            ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle == null) {
                return null;
            }
            String trackCode = bundle.getString("cauly_track_code");
            Logger.writeLog(Logger.LogLevel.Debug, "track_code: "+bundle.getString("cauly_track_code"));
            return trackCode;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
