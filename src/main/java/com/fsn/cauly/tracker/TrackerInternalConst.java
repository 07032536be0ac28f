/*
 * Collects device, app, advertising-ID and user data and turns it into query-string or JSON
 * parameters for tracker server requests, and also supplies the server base URL and local file
 * paths. All methods share static state: mContext and dataObj must be set through setContext or
 * setDataObject (and the setters) before either appendCommonParameters overload runs, since both
 * dereference mContext. initSCode starts a background thread that stores the advertising ID and
 * limit flag in preferences. getSCode and getLimitAdTrackingEnabled poll those preferences
 * briefly, so calling initSCode first lets the parameters carry scode and a Y/N limit value.
 * Deeplink values in preferences are sent only until their stored expiry passes, after which
 * checkCoversionExpireTime deletes them.
 */
package com.fsn.cauly.tracker;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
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

/**
 * 카울리 트래커에서 사용되는 상수값 및 공통적으로 사용되는 유틸리티 모음 
 */
class TrackerInternalConst {

	/**
	 * Context used by every parameter builder; null until setContext or setDataObject is called.
	 */
	private static Context mContext;
	/**
	 * Holds track_code, user_id, age and gender read by both appendCommonParameters overloads;
	 * setDataObject replaces this map, dropping anything the single-value setters stored before
	 * it.
	 */
	private static HashMap<String, Object> dataObj = new HashMap<String, Object>();
	
	/**
	 * When true and mContext is set, track_code comes from the manifest meta-data instead of
	 * dataObj.
	 */
	public static boolean isInstallCheck = false;
	
	/**
	 * Trakcer SDK 테스팅 모드 유무 ( true : Staging Server, false : Live Server )
	 */
	public static boolean DEVELOPMENT_MODE = false; 
	public static String SDK_VERSION = "1.0.7";
	public static String SCODE_TYPE = "egid";
	public static String SDK_TYPE = "native";
	
	public static final String PROTOCOL_HTTP = "http://";
	public static final String PROTOCOL_HTTPS = "https://";
	public static final String TRACKER_PRODUCT_SERVER_ADDRESS = "tracker.adservice.example";
	public static final String TRACKER_STAGE_SERVER_ADDRESS = "stage.adservice.example";
	public static final String TRACKER_SERVER_PORT = "15080";
	public static final int MIN_CLOSE_DELAY = 1000;
	public static final int MIN_PREFETCH_TIME = 1000 * 60 * 10; // 10분
	public static final int DEFAULT_RETRY_LIMIT = 5;
	
	public static String PLATFORM = "Android";
	/**
	 * Appends to the data directory, e.g. package com.example.app gives
	 * "/data/data/com.example.app/caulytacker" when getDataDirectory is "/data".
	 */
	public static String getBasePath(final Context context){
		
		String path = Environment.getDataDirectory().getAbsolutePath();
		path += "/data/"+ context.getPackageName() +"/caulytacker";

		return path;
	}
	
	/**
	 * Always uses the product host name as the file name, even in development mode.
	 */
	public static String getLocalServerConfigPath(final Context context){
		
		return getBasePath(context) + "/" + TRACKER_PRODUCT_SERVER_ADDRESS;
	}

	public static String getFilenameFromUrl(final String url, final String basePath){
		
		String path = url;
		path = path.replace("http://", ""); 
		path = path.replace(":", "_");
		path = path.replace("/", "_");
		path = path.replace("&", "_");
		path = path.replace("?", "_");
		path = basePath +"/"+path;
		return path;
	}
	
	/**
	 * Spaces become underscores so the value can go into the query string without encoding; other
	 * characters pass through unchanged.
	 */
	public static String getManufacturer(){
		return Build.MANUFACTURER.replace(" ", "_");
	}

	public static String getDeviceModel(){
	
		// Same space replacement as getManufacturer, for the same reason.
		return Build.MODEL.replace(" ", "_");
	}
	
	/**
	 * Only the exact, case-sensitive brand "generic" counts.
	 */
	public static boolean isEmulator(){
		boolean ret=false;

		if (Build.BRAND.equals("generic")) {
			ret = true;
		}
		
		return ret; 
	}
	
	
	public static String getOSVersion(){
		
		// 안드로이드 OS버젼 가져오기
		return Build.VERSION.RELEASE; 
	}

	/**
	 * Stored as given; appendCommonParameters URL-encodes it and skips it when null or empty.
	 */
	public static void setAge(final String age) {
		dataObj.put("age", age);
	}
	
	public static void setGender(final String gender) {
		dataObj.put("gender", gender);
	}
	
	public static void setUserId(final String userId) {
		dataObj.put("user_id", userId);
	}
	
	/**
	 * Concatenation onto "" turns a null ANDROID_ID into the text "null".
	 */
	public static String getUdid(final Context context){
		
		String udid="";
		udid +=  Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		return udid;
	}
	
	public static String getLang(){
		
		// 안드로이드 언어 가져오기. 예) ko
		return Locale.getDefault().getLanguage();
	}
	
	/** 
	 * 광고 ID와 광고 추적 제한 여부를 백그라운드에서 조회하여 저장한다
	 * @param context
	 */
	public synchronized static void initSCode(final Context context){
		
		// The lookup runs on a new thread so this method returns at once; the synchronized lock
		// covers only starting the thread, and each call starts another one.
		Thread scodeUpdater = new Thread(new Runnable() {			
			@Override
			public void run() {
				// Any failure is swallowed, leaving GID and LIMIT_ADID_TRACKING unwritten; the
				// getters below then use up their retries and fall back.
				try {
					AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
					// Stored as "Y" or "N"; getLimitAdTrackingEnabled returns this string as is.
					TrackerPrefUtil.setStrValue(context, "LIMIT_ADID_TRACKING", adInfo.isLimitAdTrackingEnabled() ? "Y" : "N");
					TrackerPrefUtil.setStrValue(context, "GID", adInfo.getId()); 
				} catch (Exception e) {
				}
			}
		});
		scodeUpdater.start();
	}
	
	/**
	 * Does not wait, unlike getSCode; returns "" until the background lookup has stored GID.
	 */
	public static String getAdid(final Context context){
		
		return TrackerPrefUtil.getStrValue(context, "GID", "");
	}
	
	public static String[] getSCode(final Context context){
		
		final int maxRetryCount = DEFAULT_RETRY_LIMIT;
		int currentRetryCount = 0; 
		// Polls for the GID the initSCode thread writes. The post-increment check breaks once the
		// pre-increment count is 6, so at most 7 sleeps of 100 ms, about 0.7 s, block the caller;
		// an interrupt ends the wait early.
		while (TrackerPrefUtil.getStrValue(context, "GID", null) == null) { 
			
			try {
				Thread.sleep(100); // 0.1 Sec
			} catch (InterruptedException e) {
				Logger.writeLog(Logger.LogLevel.Error, e.getLocalizedMessage());
				break;
			}
			
			if (currentRetryCount++ > maxRetryCount){
				break;
			}
		}
		
		String scode = TrackerPrefUtil.getStrValue(context, "GID", "");
	
		// Returning null makes both appendCommonParameters overloads leave out scode and tstamp
		// entirely.
		if (scode == null || "".equals(scode)){
			return null;
		}
		
		try { 
			Random random = new Random();
			
			// The key is 16 characters cut from string concatenation of millis, a random 0–999,
			// then the literal "100" (the + appends text, it does not add). With millis
			// 1234567890123 and random 7: "12345678901237100" becomes "1234567890123710". Thirteen
			// millis digits plus at least one random digit and "100" give 17 characters, so
			// substring does not throw.
			String key = (System.currentTimeMillis()+""+random.nextInt(1000)+100).substring(0, 16); 
			scode = EncryptUtil.encrypt(key, scode);
			scode = URLEncoder.encode(scode, "UTF-8"); // 암호화된 값 끝의 "=" 등이 URL에서 깨지지 않도록 인코딩
			
			// Element 0 is the encrypted, encoded ID and element 1 the key, which both builders
			// send as tstamp.
			return new String[] {scode, key};
		} catch (Exception e) {
			Logger.writeLog(Logger.LogLevel.Error,e.getMessage());
			return null; 
		}
	}
	
	public static String getLimitAdTrackingEnabled(final Context context){
		
		final int maxRetryCount = DEFAULT_RETRY_LIMIT;
		int currentRetryCount = 0;
		// Same bound as getSCode, about 0.7 s at most; after a timeout it returns "" rather than
		// null.
		while (TrackerPrefUtil.getStrValue(context, "LIMIT_ADID_TRACKING", null) == null) {
			 
			try {
				Thread.sleep(100); // 0.1 Sec
			} catch (InterruptedException e) {
				Logger.writeLog(Logger.LogLevel.Error,e.getMessage());
				break;
			}
			
			if (currentRetryCount++ > maxRetryCount){
				break;
			}
		}
		
		return TrackerPrefUtil.getStrValue(context, "LIMIT_ADID_TRACKING", ""); 
	}
	
    /**
     * Hashes the default-charset bytes of str and writes each byte as two lowercase hex digits,
     * giving 40 characters; returns null if SHA-1 is unavailable.
     */
    public static String sha1(String str) {
        String hashStr = null;
         
        try { 
             MessageDigest sh = MessageDigest.getInstance("SHA-1"); 
             StringBuilder builder = new StringBuilder(); 
             byte bytes[] = sh.digest(str.getBytes()); 
             
             for (int index = 0; index < bytes.length; index++) {
                 builder.append(String.format("%02x", bytes[index]));
             }
             
             hashStr = builder.toString();
        } catch (NoSuchAlgorithmException e) { 
        	Logger.writeLog(Logger.LogLevel.Error,e.getMessage());
        }
         
         
        return hashStr;
    }    

    /**
     * Sends the hash code of the local class name as a decimal string, which may be negative; a
     * null activity gives "".
     */
    public static String getActivityName(final Activity activity){

    	if (activity == null){
    		return "";
    	}

    	return activity.getLocalClassName().hashCode()+"";
    }
    
    /**
     * Mobile is checked first, so a device with both links up reports "3G"; "-" means neither is
     * connected or connecting. Any exception, such as a missing network-state permission, yields
     * "permission".
     */
    public static String getNetworkType(final Context context){
    	
    	String network = "";
    	
    	try{
	    	// 연결상태 정보 체크
	        ConnectivityManager connect = (ConnectivityManager)  context.getSystemService(Context.CONNECTIVITY_SERVICE);
	        // The UNKNOWN default covers a network type the device lacks, where getNetworkInfo
	        // returns null.
	        NetworkInfo.State mobile = NetworkInfo.State.UNKNOWN;
	        if (connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null){
	        	mobile = connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState(); 
	        }
	        
	        NetworkInfo.State wifi = NetworkInfo.State.UNKNOWN;
	        if (connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null){
	        	wifi = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); 
	        }
	        
	        if( mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
	            network = "3G";
	        }else if(wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING){
	            network = "WIFI";
	        }else{
	            network = "-";
	        }
    	}catch(Exception e){
    		network = "permission";
    	}
        
        return network;
    }
    
	public static String buildCommonUrl(){
		
		String url="";
		// setting: system property cauly.tracker.url (a base URL) overrides the hosts below
		if (System.getProperty("cauly.tracker.url") != null) return System.getProperty("cauly.tracker.url");
		
		// A set cauly.tracker.url property is returned verbatim and skips both branches; staging
		// adds an explicit port, production uses the HTTP default port.
		if( TrackerInternalConst.DEVELOPMENT_MODE ){
		
			url = TrackerInternalConst.PROTOCOL_HTTP 
					+ TrackerInternalConst.TRACKER_STAGE_SERVER_ADDRESS 
					+ ":" + TrackerInternalConst.TRACKER_SERVER_PORT;
					
		}else{
			url = TrackerInternalConst.PROTOCOL_HTTP + TrackerInternalConst.TRACKER_PRODUCT_SERVER_ADDRESS;
							
		}
		
		return url; 
	}
	
	public static void setContext(final Context context) {
		mContext = context;
	}

	/**
	 * Keeps the caller's map itself, so later setAge, setGender and setUserId calls write into it.
	 */
	public static void setDataObject(final Context context, final HashMap<String, Object> dataObject) {
		mContext = context;
		dataObj = dataObject;
	}

	/**
	 * 요청 URL에 파라미터값을 덧붙이는 메서드 
	 * @param requestUrl
	 * @param params
	 * @return URL
	 * @throws UnsupportedEncodingException
	 */
	public static String appendParams(final String requestUrl, JSONObject params) throws UnsupportedEncodingException {
		// A null params returns the URL unchanged.
		if (params == null) {
			return requestUrl;
		} else {
			// Every pair is prefixed with "&", so requestUrl must already hold "?" and a first
			// parameter; keys are appended unencoded, values URL-encoded.
			StringBuilder builder = new StringBuilder(requestUrl);
			Iterator<String> iter = params.keys();

			while (iter.hasNext()) {
				String key = iter.next();

				try {
					// A key whose value cannot be read is logged and skipped; the remaining keys
					// are still appended.
					String value = params.getString(key);
					builder.append("&" + key + "=" + URLEncoder.encode(value, "UTF-8"));
				} catch (JSONException e) {
					Logger.writeLog(Logger.LogLevel.Error,e.getMessage());
				}
			}
			
			return builder.toString();
		}
	}

	public static String appendCommonParameters(final String requestUrl) throws UnsupportedEncodingException {

		StringBuilder builder = new StringBuilder(requestUrl);

		// Adds "?" unless the URL already ends with it, so track_code comes first without a
		// leading "&".
		if (!requestUrl.endsWith("?")){
			builder.append("?");
		}
		
		if (isInstallCheck && mContext != null){
			String trackCode = getTrackCode();
			
			if(trackCode == null){
				// Fallback literal when the manifest has no cauly_track_code entry.
				builder.append("track_code=" + "CAULYINSTALLREFERRER");
			}else{
				builder.append("track_code=" + trackCode);
			}
			
		}else{
			// If dataObj has no track_code, concatenation writes the text "null".
			builder.append("track_code=" + dataObj.get("track_code"));
		}
		
		if (dataObj.get("user_id") != null && !"".equals(dataObj.get("user_id"))){
			builder.append("&user_id=" + URLEncoder.encode((String) dataObj.get("user_id"), "UTF-8"));
		}
		
		if (dataObj.get("age") != null && !"".equals(dataObj.get("age"))){
			builder.append("&age=" + URLEncoder.encode((String) dataObj.get("age"), "UTF-8"));
		}

		if (dataObj.get("gender") != null && !"".equals(dataObj.get("gender"))){
			builder.append("&gender=" + URLEncoder.encode((String) dataObj.get("gender"), "UTF-8"));
		}

		// This call and getSCode can each block for about 0.7 s while the initSCode thread has not
		// stored its values; mContext must be non-null from here on, as getPackageName below also
		// needs it.
		builder.append("&limit_ad_tracking=" + getLimitAdTrackingEnabled(mContext));

		String[] secret = getSCode(mContext);
		if (secret != null){
			builder.append("&scode=" + secret[0]);
			builder.append("&tstamp=" + secret[1]);
		}

		builder.append("&scode_type=" + SCODE_TYPE);
		builder.append("&platform=" + PLATFORM);
		builder.append("&sdk_version=" + SDK_VERSION);
		builder.append("&lang=" + getLang());
		builder.append("&version=" + getOSVersion());
		builder.append("&manufacturer=" + getManufacturer());
		builder.append("&model=" + getDeviceModel());
		builder.append("&sdk_type=" + SDK_TYPE);
		builder.append("&network=" + getNetworkType(mContext));
		builder.append("&unique_app_id=" + mContext.getPackageName());
		
		// The check has a side effect: an expired or missing expiry deletes the deeplink values,
		// so they are sent only while valid. param_1 and param_2 go out unencoded; only param_etc
		// is URL-encoded.
		if (checkCoversionExpireTime()) {
			String caulyRtCode = TrackerPrefUtil.getStrValue(mContext, "cauly_rt_code", null);
			if (caulyRtCode != null) {
				builder.append("&param_1=" + caulyRtCode);
			}
			String caulyEgmtSec = TrackerPrefUtil.getStrValue(mContext, "cauly_egmt_sec", null);
			if (caulyEgmtSec != null) {
				builder.append("&param_2=" + caulyEgmtSec);
			}
			String caulyParamEtc = TrackerPrefUtil.getStrValue(mContext, "cauly_param_etc", null);
			if (caulyParamEtc != null) {
				builder.append("&param_etc=" + URLEncoder.encode(caulyParamEtc, "UTF-8"));
			}
		}
		
		// getPackageVersion never returns null, but both entries are null when the package lookup
		// fails, which leaves out both parameters.
		String[] appVersions = getPackageVersion();
		if (appVersions !=null && appVersions[0] != null){
			builder.append("&app_build_code=" + appVersions[0]);
		}
		
		if (appVersions !=null && appVersions[1] != null){
			builder.append("&app_version=" + appVersions[1]);
		}
		
		// page is added only when the stored context is an Activity; an application context sends
		// no page.
		if (mContext instanceof Activity){
			builder.append("&page=" + getActivityName((Activity) mContext));
		}
		
		return builder.toString(); 
		
	}
	
	/**
	 * 네트웍 파라미터 공통 JSONObject 생성 메서드 
	 * @throws JSONException 
	 * @throws UnsupportedEncodingException
	 */
	public static JSONObject appendCommonParameters(JSONObject param) throws JSONException, UnsupportedEncodingException {
		// Fills the same fields as the string overload into param in place and returns it; a null
		// param comes back as null with no lookups.
		if(param != null){
			if (isInstallCheck && mContext != null){
				String trackCode = getTrackCode();
				if(trackCode == null){
					param.put("track_code", "CAULYINSTALLREFERRER");
				}else{
					param.put("track_code", trackCode);
				}
			}else{
				param.put("track_code", dataObj.get("track_code")); 
			}
			if (dataObj.get("user_id") != null && !"".equals(dataObj.get("user_id"))){
				// user_id, age and gender are URL-encoded even in the JSON form, while param_etc
				// below is put raw.
				param.put("user_id", URLEncoder.encode((String) dataObj.get("user_id"), "UTF-8"));
			}
			
			if (dataObj.get("age") != null && !"".equals(dataObj.get("age"))){
				param.put("age", URLEncoder.encode((String) dataObj.get("age"), "UTF-8"));
			}
	
			if (dataObj.get("gender") != null && !"".equals(dataObj.get("gender"))){
				param.put("gender", URLEncoder.encode((String) dataObj.get("gender"), "UTF-8"));
			}
			
			String[] secret = getSCode(mContext); 
			if (secret != null){
				param.put("scode", secret[0]); 
				param.put("tstamp", secret[1]); 
			}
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
			
			if (checkCoversionExpireTime()) {
				String caulyRtCode = TrackerPrefUtil.getStrValue(mContext, "cauly_rt_code", null);
				if (caulyRtCode != null) {
					param.put("param_1", caulyRtCode); 
				}
				String caulyEgmtSec = TrackerPrefUtil.getStrValue(mContext, "cauly_egmt_sec", null);
				if (caulyEgmtSec != null) {
					param.put("param_2", caulyEgmtSec);
				}
				String caulyParamEtc = TrackerPrefUtil.getStrValue(mContext, "cauly_param_etc", null);
				if (caulyParamEtc != null) {
					param.put("param_etc", caulyParamEtc);
				}
			}
			
			String[] appVersions = getPackageVersion();
			if (appVersions !=null && appVersions[0] != null){
				param.put("app_build_code", appVersions[0]);
			}
			
			if (appVersions !=null && appVersions[1] != null){
				param.put("app_version", appVersions[1]);
			}
			
			if (mContext instanceof Activity){
				param.put("page", getActivityName((Activity)mContext));
			}
		}
		
		return param; 
	}
	
	/**
	 * Reads cauly_track_code from the app's manifest meta-data; null when there is no meta-data
	 * bundle, no such key, or the package lookup fails.
	 */
	private static String getTrackCode(){
		String trackCode = null;
		
		try {
			ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = info.metaData;
			if (bundle == null) {
				return null;
			}
			trackCode = bundle.getString("cauly_track_code");
			Logger.writeLog(Logger.LogLevel.Debug ,"track_code: " + bundle.getString("cauly_track_code"));
			
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		
		return trackCode;
	}

	/**
	 * Index 0 is versionCode as a decimal string, index 1 is versionName.
	 */
	private static String[] getPackageVersion(){
		PackageInfo packageInfo = null;
		String[] appVersionStr = new String[2];	
		
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		
		if (packageInfo !=null){
			int versionCode = packageInfo.versionCode;
			String versionName = packageInfo.versionName;
			appVersionStr[0] = versionCode+"";
			appVersionStr[1] = versionName;	
		}
		
		return appVersionStr;
	}
	
	/**
	 * The default of 0 makes a missing expiry count as expired, and the strict > keeps a time
	 * equal to the expiry valid. On expiry all deeplink keys are removed, so later calls find
	 * nothing; the result is true only while the stored expiry is not yet past.
	 */
	public static boolean checkCoversionExpireTime() {
		
		long currentTime = System.currentTimeMillis();
		long expireTime = TrackerPrefUtil.getLongValue(mContext, "deeplink_expire_time", 0l);
		
		if (currentTime > expireTime) {
			TrackerPrefUtil.removeValue(mContext, "deeplink_expire_time");		// expire timestamp
			TrackerPrefUtil.removeValue(mContext, "cauly_rt_code");
			TrackerPrefUtil.removeValue(mContext, "cauly_egmt_sec");
			TrackerPrefUtil.removeValue(mContext, "cauly_param_etc");
			
			return false;
		} else {
			return true;
		}
	}
	
}
