/*
 * Holds process-wide state and helpers that every tracker request uses to build its URL or JSON
 * body. setDataObject supplies a shared context and a user data map, which feed
 * appendCommonParameters. That method adds the track code, optional user fields, device and
 * network details, an encrypted advertising id and, while the deep-link deadline holds, the stored
 * deep-link values. initSCode fetches the advertising id and the limit-ad-tracking flag on a
 * background thread, and their getters poll preferences briefly for them. So initSCode and
 * setDataObject should both run before any request is built.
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

class TrackerInternalConst {

    private static Context mContext;

    /**
     * The keys read here are track_code, user_id, age and gender; setDataObject replaces the whole
     * map by reference, so setAge and setGender then write into the caller's map.
     */
    private static HashMap<String, Object> dataObj = new HashMap<String, Object>();


    //check install referrer or not
    public static boolean isInstallCheck = false;

    // use the stage server
    public static boolean DEVELOPMENT_MODE = true;

    public static String SDK_VERSION = "1.0.2";
    public static String SCODE_TYPE = "egid";
    public static String SDK_TYPE = "native";

    public static final String TRACKER_PRODUCT_SERVER_ADDRESS = "events.adnet.example";
    public static final String TRACKER_STAGE_SERVER_ADDRESS = "stage01.adnet.example";
    public static final String TRACKER_SERVER_PORT = "15080";
    public static final String PROTOCOL_HTTP = "http://";
    public static final String PROTOCOL_HTTPS = "https://";

    public final static int MIN_CLOSE_DELAY = 1000; // 1 sec

    public static final int MIN_PREFETCH_TIME = 10 * 60 * 1000; // 10 min

    /**
     * Bounds the preference polling in getSCode and getLimitAdTrackingEnabled to seven 100 ms
     * sleeps.
     */
    public final static int DEFAULT_RETRY_LIMIT = 5;


    public static String PLATFORM = "Android";
    /**
     * Cached after the first getUdid call, so contexts passed to later calls are ignored.
     */
    private static String udid = null;

    public static String getBasePath(Context context) {
        String path = Environment.getDataDirectory().getAbsolutePath();
        // For package p, this yields the data directory followed by /data/p/caulytacker.
        path += "/data/" + context.getPackageName() + "/caulytacker";
        return path;
    }

    public static String getLocalServerConfigPath(Context context) {
        return getBasePath(context) + "/" + TRACKER_PRODUCT_SERVER_ADDRESS;
    }

    public static String getFilenameFromUrl(String url, String basePath) {
        url = url.replace("http://", "");
        url = url.replace(":", "_");
        url = url.replace("/", "_");
        url = url.replace("&", "_");
        url = url.replace("?", "_");
        basePath += "/" + url;
        return basePath;
    }

    public static String getManufacturer() {
        // Spaces become underscores because appendCommonParameters appends this value without URL
        // encoding.
        return Build.MANUFACTURER.replace(" ", "_");
    }

    public static String getDeviceModel() {
        return Build.MODEL.replace(" ", "_");
    }

    public static boolean isEmulator() {
        return Build.BRAND.equals("generic");
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static void setAge(String ageRange) {
        dataObj.put("age", ageRange);
    }

    public static void setGender(String gender) {
        dataObj.put("gender", gender);
    }

    public static String getUdid(Context context) {
        if (udid != null) {
            return udid;
        }
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Appending an empty string turns a null ANDROID_ID into the text "null".
        udid = deviceId + "";
        return udid;
    }

    public static String getLang() {
        return java.util.Locale.getDefault().getLanguage();
    }

    static String scode = null;

    public static synchronized void initSCode(final Context context) {
        // The lookup runs off the calling thread and stores the flag first, then the id. On any
        // failure neither value is written, so the readers fall back to empty values once their
        // wait runs out.
        Thread scodeUpdater = new Thread(new Runnable() {

            @Override
            public void run() {
                AdvertisingIdClient.AdInfo advertisingInfo;
                try {
                    advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                    TrackerPrefUtil.setStrValue(context, "LIMIT_ADID_TRACKING",
                            (advertisingInfo.isLimitAdTrackingEnabled() ? "Y" : "N"));
                    TrackerPrefUtil.setStrValue(context, "GID", advertisingInfo.getId());
                } catch (Exception e) {
                    // advertising id is not available
                }
            }

        });
        scodeUpdater.start();
    }

    public static String getAdid(Context context) {
        return TrackerPrefUtil.getStrValue(context, "GID", "");
    }

    public static String getSCode(Context context) {
        int retCnt = 0;
        // wait briefly for initSCode to store the advertising id
        while (TrackerPrefUtil.getStrValue(context, "GID", null) == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Logger.writeLog(Logger.LogLevel.Error, e.getLocalizedMessage());
                break;
            }
            // The counter is checked after each sleep, so the loop sleeps at most seven times,
            // about 700 ms; an interrupt ends it at once.
            if (retCnt++ > DEFAULT_RETRY_LIMIT) break;
        }
        String rt = TrackerPrefUtil.getStrValue(context, "GID", "");
        if (rt != null && !"".equals(rt)) {
            String now = "";
			try {
				Random rand = new Random();
				// The key is the first 16 characters of the millisecond time followed by a random
				// 0 to 999 and the text 100; it is used to encrypt the id.
				now = System.currentTimeMillis() + "" + rand.nextInt(1000) + 100;
				String key = now.substring(0, 16);
				rt = EncryptUtil.encrypt(key, rt);
				rt = URLEncoder.encode(rt, "UTF-8");
				// Because the result carries &tstamp= and the key, appending it after scode= also
				// adds a tstamp parameter.
				rt = rt + "&tstamp=" + key;
			} catch (Exception e) {
		    	Logger.writeLog(Logger.LogLevel.Error, e.getMessage());
			}
        }
        // With no stored id, the empty string is returned unencrypted.
        return rt;
    }

    public static String getLimitAdTrackingEnabled(Context context) {
        int retCnt = 0;
        // Polls for the flag written by initSCode and returns Y or N, or an empty string if the
        // flag never arrived.
        while (TrackerPrefUtil.getStrValue(context, "LIMIT_ADID_TRACKING", null) == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Logger.writeLog(Logger.LogLevel.Error, e.getMessage());
                break;
            }
            if (retCnt++ > DEFAULT_RETRY_LIMIT) break;
        }
        return TrackerPrefUtil.getStrValue(context, "LIMIT_ADID_TRACKING", "");
    }

    public static String sha1(String str) {
        String hashStr = null;
        try {
            MessageDigest sh = MessageDigest.getInstance("SHA-1");
            StringBuilder builder = new StringBuilder();
            // Bytes come from the platform default charset, and each digest byte becomes two
            // lowercase hex digits, giving 40 characters; null is returned only if SHA-1 is
            // unavailable.
            byte byteData[] = sh.digest(str.getBytes());
            for (int i = 0; i < byteData.length; i++)
                builder.append(String.format("%02x", byteData[i]));
            hashStr = builder.toString();
        } catch (NoSuchAlgorithmException e) {
            Logger.writeLog(Logger.LogLevel.Error, e.getMessage());
        }
        return hashStr;
    }


    public static String getActivityName(Activity act) {
        String rt = "";
        if (act == null) {
            return rt;
        }
        rt = act.getLocalClassName();
        // Returns the hash code of the local class name as a decimal string rather than the name
        // itself; a null activity gives an empty string.
        int code = rt.hashCode();
        rt = code + "";
        return rt;
    }

    public static String getNetworkType(Context context) {
        String status = "";
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State mobile = NetworkInfo.State.UNKNOWN;
            if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
                mobile = cm.getNetworkInfo(
                        ConnectivityManager.TYPE_MOBILE).getState();
            }
            NetworkInfo.State wifi = NetworkInfo.State.UNKNOWN;
            if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
                wifi = cm.getNetworkInfo(
                        ConnectivityManager.TYPE_WIFI).getState();
            }

            // Mobile wins over Wi-Fi, so a device with both connected reports 3G. No connection
            // gives "-", and any exception thrown while querying, such as a SecurityException,
            // gives "permission".
            if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                status = "3G";
            } else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                status = "WIFI";
            } else {
                status = "-";
            }
        } catch (Exception e) {
            status = "permission";
        }

        return status;
    }

    public static String buildCommonUrl() {
        String common_url = "";
        // Both modes use plain HTTP; stage adds its explicit port, while production relies on the
        // default port.
        if (DEVELOPMENT_MODE) {
            common_url = PROTOCOL_HTTP + TRACKER_STAGE_SERVER_ADDRESS + ":" + TRACKER_SERVER_PORT;

        } else {
            common_url = PROTOCOL_HTTP + TRACKER_PRODUCT_SERVER_ADDRESS;
        }
        return common_url;
    }

    public static void setContext(Context context) {
        mContext = context;
    }

    /**
     * Both the context and the map are replaced by reference; the context may be an Activity,
     * which adds a page parameter to later requests.
     */
    public static void setDataObject(Context context, HashMap<String, Object> data) {
        mContext = context;
        dataObj = data;
    }

    /**
     * Each key is appended raw and its value URL-encoded, so {"a":"x y"} adds &a=x+y. A key whose
     * value can't be read is logged and skipped, and a null params returns url unchanged.
     */
    public static String appendParams(String url, JSONObject params) throws UnsupportedEncodingException {
        if (params != null) {
            StringBuilder sb = new StringBuilder(url);
            Iterator<String> iter = params.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    String value = params.getString(key);
                    sb.append("&" + key + "=" + URLEncoder.encode(value, "UTF-8"));
                } catch (JSONException e) {
                    Logger.writeLog(Logger.LogLevel.Error, e.getMessage());
                }
            }
            url = sb.toString();
        }
        return url;
    }

    public static String appendCommonParameters(String url) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder(url);
        // track_code is appended first without a leading &, so it sits directly after this
        // question mark.
        if (!url.endsWith("?")) sb.append("?");

        // A manifest lookup needs mContext; without it this falls through to the data map even
        // when isInstallCheck is set.
        if (isInstallCheck && mContext != null) {
            String track_code = null;
            try {
                ApplicationInfo app;
                app = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = app.metaData;
                if (bundle != null) {
                    track_code = bundle.getString("cauly_track_code");
                    Logger.writeLog(Logger.LogLevel.Debug, "track_code: " + bundle.getString("cauly_track_code"));
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
            if (track_code == null) sb.append("track_code=" + "CAULYINSTALLREFERRER");
            else sb.append("track_code=" + track_code);
        } else {
            sb.append("track_code=" + dataObj.get("track_code"));
        }

        // User fields are sent only when present and non-empty; each must be a String, or the cast
        // throws ClassCastException.
        if (dataObj.get("user_id") != null && !"".equals(dataObj.get("user_id")))
            sb.append("&user_id=" + URLEncoder.encode((String) dataObj.get("user_id"), "UTF-8"));

        if (dataObj.get("age") != null && !"".equals(dataObj.get("age")))
            sb.append("&age=" + URLEncoder.encode((String) dataObj.get("age"), "UTF-8"));

        if (dataObj.get("gender") != null && !"".equals(dataObj.get("gender")))
            sb.append("&gender=" + URLEncoder.encode((String) dataObj.get("gender"), "UTF-8"));

        // These two calls can each block for up to about 700 ms while the advertising data is
        // still being fetched.
        sb.append("&limit_ad_tracking=" + getLimitAdTrackingEnabled(mContext));
        sb.append("&scode=" + getSCode(mContext));
        sb.append("&scode_type=" + SCODE_TYPE);
        sb.append("&platform=" + PLATFORM);
        sb.append("&sdk_version=" + SDK_VERSION);
        sb.append("&lang=" + getLang());
        sb.append("&version=" + getOSVersion());
        sb.append("&manufacturer=" + getManufacturer());
        sb.append("&model=" + getDeviceModel());
        sb.append("&sdk_type=" + SDK_TYPE);
        sb.append("&network=" + getNetworkType(mContext));
        // getPackageName needs mContext to be set; a null context throws NullPointerException
        // here.
        sb.append("&unique_app_id=" + mContext.getPackageName());

        // Deep-link values from traceDeepLink are added only before the stored deadline, and
        // param_etc carries the stored JSON text as it is, without URL encoding.
        if (checkCoversionExpireTime()) {
            String caulyRtCode = TrackerPrefUtil.getStrValue(mContext, "cauly_rt_code", null);
            if (caulyRtCode != null) sb.append("&" + "param_1" + "=" + caulyRtCode);
            String caulyParamEtc = TrackerPrefUtil.getStrValue(mContext, "cauly_param_etc", null);
            if (caulyParamEtc != null) sb.append("&" + "param_etc" + "=" + caulyParamEtc);
        }

        if (mContext instanceof Activity)
            sb.append("&page=" + getActivityName((Activity) mContext));
        TrackerPrefUtil.getStrValue(mContext, "deeplink", null);
        return sb.toString();
    }

    /**
     * Mirrors the URL form for JSON bodies, with three differences. It omits limit_ad_tracking.
     * When isInstallCheck is set, it uses the fixed install code without any manifest lookup. It
     * returns a null params unchanged.
     */
    public static JSONObject appendCommonParameters(JSONObject params) throws JSONException, UnsupportedEncodingException {
        if (params != null) {
            if (isInstallCheck) {
                params.put("track_code", "CAULYINSTALLREFERRER");
            } else {
                params.put("track_code", dataObj.get("track_code"));
            }

            if (dataObj.get("user_id") != null && !"".equals(dataObj.get("user_id")))
                params.put("user_id", URLEncoder.encode((String) dataObj.get("user_id"), "UTF-8"));

            if (dataObj.get("age") != null && !"".equals(dataObj.get("age")))
                params.put("age", URLEncoder.encode((String) dataObj.get("age"), "UTF-8"));

            if (dataObj.get("gender") != null && !"".equals(dataObj.get("gender")))
                params.put("gender", URLEncoder.encode((String) dataObj.get("gender"), "UTF-8"));

            params.put("scode", getSCode(mContext));
            params.put("scode_type", SCODE_TYPE);
            params.put("platform", PLATFORM);
            params.put("sdk_version", SDK_VERSION);
            params.put("lang", getLang());
            params.put("version", getOSVersion());
            params.put("manufacturer", getManufacturer());
            params.put("model", getDeviceModel());
            params.put("sdk_type", SDK_TYPE);
            params.put("network", getNetworkType(mContext));
            params.put("unique_app_id", mContext.getPackageName());

            // As in the URL form, expired deep-link data is left out, and the check clears the
            // deadline.
            if (checkCoversionExpireTime()) {
                String caulyRtCode = TrackerPrefUtil.getStrValue(mContext, "cauly_rt_code", null);
                if (caulyRtCode != null) params.put("&param_1", caulyRtCode);
                String caulyParamEtc = TrackerPrefUtil.getStrValue(mContext, "cauly_param_etc", null);
                if (caulyParamEtc != null) params.put("&param_etc", caulyParamEtc);
            }
            if (mContext instanceof Activity)
                params.put("page", getActivityName((Activity) mContext));
        }
        return params;
    }

    /**
     * A missing deadline reads as 0, so it counts as expired. Once the deadline has passed, only
     * the deadline is removed; the rt code and extra values stay stored until a new deep link sets
     * a fresh deadline. For example, a deadline of now plus 60,000 keeps the values on requests
     * for one minute.
     */
    private static boolean checkCoversionExpireTime() {
        long now = System.currentTimeMillis();
        long keep_time = TrackerPrefUtil.getLongValue(mContext, "deeplink_expire_time", 0);
        if (now > keep_time) {
            TrackerPrefUtil.removeValue(mContext, "deeplink_expire_time");
            return false;
        }
        return true;
    }
}
