/*
 * Shared static state and helpers behind every tracker request. It holds the settings map and
 * context handed over by the tracker, and it fetches the advertising ID on a background thread
 * into stored values. It also builds the server URL and the common query or JSON parameters.
 * initSCode must run before requests so the GID and limit-tracking values get filled; readers poll
 * for them briefly and then fall back to empty strings. Device, locale and network details are
 * read fresh for each request, while the UDID is cached.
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
    /**
     * Set by setDataObject or setContext; the parameter builders use it for the package name,
     * meta-data, network state and stored values, so it must be set before they run.
     */
    private static Context mContext;
    /**
     * Replaced by the builder's own map in setDataObject, after which both refer to the same map.
     */
    private static HashMap<String, Object> dataObj = new HashMap<String, Object>();

    /**
     * When true, track_code comes from the manifest or a fixed install marker instead of the data
     * map.
     */
    public static boolean isInstallCheck = false;
    /**
     * build() overwrites this with the builder's flag; it selects the server address and the
     * Logger level clamp.
     */
    public static boolean DEVELOPMENT_MODE = true;

    // SDK_VERSION
    public static String SDK_VERSION = "1.0.1";
    public static String SCODE_TYPE = "egid";
    public static String SDK_TYPE = "native";

    // protocol define
    public static final String PROTOCOL_HTTP = "http://";
    public static final String PROTOCOL_HTTPS = "https://";

    public static final String TRACKER_PRODUCT_SERVER_ADDRESS = "events.adplatform.example";
    public static final String TRACKER_STAGE_SERVER_ADDRESS = "192.168.1.102";
    public static final String TRACKER_SERVER_PORT = "15080";

    public static final int MIN_CLOSE_DELAY = 1000;
    public static final int MIN_PREFETCH_TIME = 10 * 60 * 1000; // 10 minute
    public static final int DEFAULT_RETRY_LIMIT = 5;

    public static String PLATFORM = "Android";

    private static String udid = null;

    public static String getBasePath(Context context) {
        String path = Environment.getDataDirectory().getAbsolutePath();
        // For package a.b this gives the data directory, then /data/a.b/, then the fixed folder
        // name.
        path += "/data/" + context.getPackageName() + "/caulytacker";
        return path;
    }

    public static String getLocalServerConfigPath(Context context) {
        return getBasePath(context) + "/" + TRACKER_PRODUCT_SERVER_ADDRESS;
    }

    public static String getFilenameFromUrl(String url, String basePath) {
        url = url.replace(PROTOCOL_HTTP, "");
        url = url.replace(":", "_");
        url = url.replace("/", "_");
        url = url.replace("&", "_");
        url = url.replace("?", "_");
        String path = basePath + "/" + url;

        return path;
    }

    public static String getManufacturer() {
        // Spaces become underscores, so the value can be put into the query string without
        // encoding.
        return Build.MANUFACTURER.replace(" ", "_");
    }

    public static String getDeviceModel() {
        return Build.MODEL.replace(" ", "_");
    }

    public static boolean isEmulator() {
        // Only an exact match on the brand generic counts.
        return Build.BRAND.equals("generic");
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static void setAge(String age) {
        dataObj.put("age", age);
    }

    public static void setGender(String gender) {
        dataObj.put("gender", gender);
    }

    public static String getUdid(Context context) {

        if (udid != null) {
            return udid;
        }

        // The result is cached after the first call. A null ANDROID_ID turns into the text null
        // through string concatenation and is cached like any other value.
        udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "";

        return udid;
    }

    public static String getLang() {
        return Locale.getDefault().getLanguage();
    }

    static String scode = null;

    public static synchronized void initSCode(final Context context) {
        // The lookup runs on a new thread; synchronized only covers starting it, so each call
        // starts another thread.
        Thread scodeUpdater = new Thread(new Runnable() {
            public void run() {
                try {
                    AdvertisingIdClient.AdInfo info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                    
                    // Both values are stored through TrackerPrefUtil, where getAdid, getSCode and
                    // getLimitAdTrackingEnabled read them. Any exception is swallowed and leaves
                    // them unset.
                    TrackerPrefUtil.setStrValue(context,
                            "LIMIT_ADID_TRACKING",
                            info.isLimitAdTrackingEnabled() ? "Y" : "N");
                    TrackerPrefUtil
                            .setStrValue(context, "GID", info.getId());

                } catch (Exception ex) {
                }
            }
        });
        scodeUpdater.start();
    }

    public static String getAdid(Context context) {
        // Returns at once with an empty default; unlike getSCode, it does not wait for the lookup.
        return TrackerPrefUtil.getStrValue(context,
                "GID", "");
    }

    public static String getSCode(Context context) {
        String scode = TrackerPrefUtil.getStrValue(context,
                "GID", null);
        // Polls every 100 ms, reading after sleeps one through six; the seventh sleep ends the
        // wait, so at most about 700 ms pass. An interrupt ends the wait early.
        int retCnt = 0;

        // GID가 저장될 때까지 잠시 대기.
        while (scode == null) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                Logger.writeLog(Logger.LogLevel.Error, e.getLocalizedMessage());
                break;
            }
            retCnt++;
            if (retCnt > 6) {
                break;
            }
            
            scode = TrackerPrefUtil.getStrValue(context,
                    "GID", null);
        }

        // Read again with an empty default, so a GID that never arrived gives an empty string,
        // which is returned without encryption.
        scode = TrackerPrefUtil.getStrValue(context, "GID", "");

        if (scode == null || "".equals(scode)) {
            return scode;
        }

        try {
            // The key is the 13 millisecond digits, then a random number from 0 to 999, then the
            // literal 100, cut to 16 characters. It is always at least 17 long, so the cut cannot
            // fail; with random 42 the key is the time digits followed by 421.
            String key = System.currentTimeMillis() + "";
            Random random = new Random();
            key += random.nextInt(1000) + "" + 100;
            key = key.substring(0, 16);

            scode = EncryptUtil.encrypt(key, scode);

            scode = URLEncoder.encode(scode, "UTF-8");
            // The key is added as a tstamp parameter after the URL-encoded ciphertext, so the
            // returned text already carries its own &.
            scode = scode + "&tstamp=" + key;
        } catch (Exception e) {
            // On failure, scode is returned in whatever state it had reached, which may still be
            // the plain ID.
            Logger.writeLog(Logger.LogLevel.Error, e.getMessage());
        }

        return scode;
    }

    /**
     * 광고ID(ADID)에 대한 제한을 가져오기 위한 부분
     *
     * @param context
     * @return
     */
    public static String getLimitAdTrackingEnabled(Context context) {

        // Same wait as getSCode, up to about 700 ms. The result is Y or N from the lookup, or
        // empty if nothing was stored.
        String isLimit = TrackerPrefUtil.getStrValue(context,
                "LIMIT_ADID_TRACKING", null);
        int retCnt = 0;

        // 값이 저장될 때까지 잠시 대기.
        while (isLimit == null) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                Logger.writeLog(Logger.LogLevel.Error, e.getMessage());
                break;
            }
            retCnt++;
            if (retCnt > 6) {
                break;
            }

            isLimit = TrackerPrefUtil.getStrValue(context,
                    "LIMIT_ADID_TRACKING", null);
        }

        isLimit = TrackerPrefUtil.getStrValue(context,
                "LIMIT_ADID_TRACKING", "");

        return isLimit;
    }

    public static String sha1(String param) {
        String hashStr = null;
        try {
            MessageDigest shaMd = MessageDigest.getInstance("SHA-1");
            StringBuilder sb = new StringBuilder();
            // Hashes the platform-default bytes of param; a null param throws
            // NullPointerException.
            byte bytes[] = shaMd.digest(param.getBytes());
            for (int i = 0; i < bytes.length; ++i) {
                // Two lowercase hex digits per byte give a 40-character result; hashStr stays null
                // only if SHA-1 is unavailable.
                sb.append(String.format("%02x", bytes[i]));
            }
            hashStr = sb.toString();
        } catch (NoSuchAlgorithmException ex) {
            Logger.writeLog(Logger.LogLevel.Error, ex.getMessage());
        }
        return hashStr;
    }

    public static String getActivityName(Activity activity) {
        String name = "";
        if(activity == null) return name;

        String fullClassName = activity.getLocalClassName();
        // Sends the hash code of the local class name as a decimal number, which can be negative,
        // rather than the name itself.
        name = fullClassName.hashCode() + "";

        return name;
    }

    public static String getNetworkType(Context context) {
        String type = "-";

        try {
            ConnectivityManager connect = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo.State mobile = NetworkInfo.State.UNKNOWN;
            NetworkInfo.State wifi = NetworkInfo.State.UNKNOWN;

            if (connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null)
                mobile = connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            if (connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null)
                wifi = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

            // Mobile is checked first, so a device with both mobile and Wi-Fi up reports 3G, and
            // one with neither reports -.
            if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                // not wifi
                type = "3G";

            } else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                type = "WIFI";
            }

        } catch (Exception ex) {
            // Any failure, such as a missing permission or a missing service, is reported as
            // permission.
            type = "permission";
        }

        return type;
    }

    public static String buildCommonUrl() {

        String url;
        // Development uses the staging host with its port, and production uses the host alone;
        // both use plain http.
        if (DEVELOPMENT_MODE) {
            url = PROTOCOL_HTTP + TRACKER_STAGE_SERVER_ADDRESS + ":" + TRACKER_SERVER_PORT;
        } else {
            url = PROTOCOL_HTTP + TRACKER_PRODUCT_SERVER_ADDRESS;
        }
        return url;

    }

    public static void setContext(Context context) {
        mContext = context;
    }

    public static void setDataObject(Context context, HashMap<String, Object> dataObject) {
        mContext = context;
        // Keeps the caller's map itself, not a copy.
        dataObj = dataObject;
    }

    public static HashMap<String, Object> getDataObject() {
        return dataObj;
    }
    
    public static String appendParams(String requestUrl, JSONObject params) throws UnsupportedEncodingException {
        
        // A null params returns requestUrl unchanged. Otherwise keys go in as they are and only
        // values are URL-encoded; a value that cannot be read as a string is logged and skipped.
        if (params != null) {
            StringBuilder builder = new StringBuilder(requestUrl);
            Iterator<String> iter = params.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    String value = params.getString(key);
                    builder.append("&" + key + "=" + URLEncoder.encode(value, "UTF-8"));
                } catch (JSONException e) {
                    Logger.writeLog(Logger.LogLevel.Error, e.getMessage());
                }
            }

            return builder.toString();
        }

        return requestUrl;
    }

    public static String appendCommonParameters(String requestUrl) throws UnsupportedEncodingException {
 
        StringBuilder builder = new StringBuilder(requestUrl);
        // Adds ? unless the URL already ends with one; track_code then follows with no &, so
        // base/x becomes base/x?track_code=....
        if (!requestUrl.endsWith("?")) {
            builder.append("?");
        }

        // track_code는 무조건 보낸다.
        if (TrackerInternalConst.isInstallCheck && mContext != null) {
            // In install mode the code is read from the manifest again, with a fixed marker used
            // when it is absent.
            String trackCode = null;
            try {
                ApplicationInfo app = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle bundle = app.metaData;
                if (bundle != null) {
                    trackCode = bundle.getString("cauly_track_code");
                    Logger.writeLog(Logger.LogLevel.Debug, "track_code: " + bundle.getString("cauly_track_code"));
                }

            } catch (PackageManager.NameNotFoundException e) {
                ;
            }

            if (trackCode == null) {
                builder.append("track_code=CAULYINSTALLREFERRER");

            } else {
                builder.append("track_code=" + trackCode);
            }

        } else {
            // Otherwise the value comes from the data map that the builder filled.
            builder.append("track_code=" + dataObj.get("track_code"));
        }

        // Optional user fields are sent only when non-empty, URL-encoded.
        if (dataObj.get("user_id") != null && !"".equals(dataObj.get("user_id"))) {
            builder.append("&user_id=" + URLEncoder.encode((String) dataObj.get("user_id"), "UTF-8"));
        }
        if (dataObj.get("age") != null && !"".equals(dataObj.get("age"))) {
            builder.append("&age=" + URLEncoder.encode((String) dataObj.get("age"), "UTF-8"));
        }
        if (dataObj.get("gender") != null && !"".equals(dataObj.get("gender"))) {
            builder.append("&gender=" + URLEncoder.encode((String) dataObj.get("gender"), "UTF-8"));
        }

        // Each of these two reads can block for up to about 700 ms while the advertising-ID lookup
        // is still pending.
        builder.append("&limit_ad_tracking=" + getLimitAdTrackingEnabled(mContext));
        builder.append("&scode=" + getSCode(mContext));
        builder.append("&scode_type=" + SCODE_TYPE);
        builder.append("&platform=" + PLATFORM);
        builder.append("&sdk_version=" + SDK_VERSION);
        builder.append("&lang=" + getLang());
        builder.append("&version=" + getOSVersion());
        builder.append("&manufacturer=" + getManufacturer());
        builder.append("&model=" + getDeviceModel());
        builder.append("&sdk_type=" + SDK_TYPE);
        builder.append("&network=" + getNetworkType(mContext));
        
        // page is added only when the stored context is an Activity.
        if (mContext instanceof android.app.Activity) {
            builder.append("&page=" + getActivityName((Activity) mContext));
        }
        
        // mContext must be non-null by this point, since it is dereferenced directly here.
        builder.append("&unique_app_id=" + mContext.getPackageName());
        
        return builder.toString();
    }

    public static JSONObject appendCommonParameters(JSONObject param) throws JSONException, UnsupportedEncodingException {

        // Fills param in place and returns it; a null param comes back unchanged.
        if (param != null) {
            // track_code는 무조건 보낸다.
            if (TrackerInternalConst.isInstallCheck) {
                // Unlike the URL form, install mode here always uses the fixed marker without
                // reading the manifest, and no limit_ad_tracking entry is added below.
                param.put("track_code", "CAULYINSTALLREFERRER");

            } else {
                param.put("track_code", dataObj.get("track_code"));
            }
            

            if (dataObj.get("user_id") != null && !"".equals(dataObj.get("user_id"))) {
                param.put("user_id", URLEncoder.encode((String) dataObj.get("user_id"), "UTF-8"));
            }
            if (dataObj.get("age") != null && !"".equals(dataObj.get("age"))) {
                param.put("age", URLEncoder.encode((String) dataObj.get("age"), "UTF-8"));
            }
            if (dataObj.get("gender") != null && !"".equals(dataObj.get("gender"))) {
                param.put("gender", URLEncoder.encode((String) dataObj.get("gender"), "UTF-8"));
            }

            // May wait up to about 700 ms for the GID, as getSCode does.
            param.put("scode", getSCode(mContext));
            param.put("scode_type", SCODE_TYPE);
            param.put("platform", PLATFORM);
            param.put("sdk_version", SDK_VERSION);
            param.put("lang", getLang());
            param.put("version", getOSVersion());
            param.put("manufacturer", getManufacturer());
            param.put("model", getDeviceModel());
            param.put("sdk_type", SDK_TYPE);
            param.put("network", getNetworkType(mContext));
            param.put("unique_app_id", mContext.getPackageName());

            if (mContext instanceof android.app.Activity) {
                param.put("page", getActivityName((Activity) mContext));
            }
        }
        return param;
    }

}
