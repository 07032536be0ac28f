/*
 * Static helpers that gather device, locale, network and user data and turn them into tracking
 * request parameters, either appended to a URL query or put into a JSONObject. initSCode starts a
 * background thread that stores an ID and a limit flag in preferences through TrackerPrefUtil, and
 * the getters poll those preferences, so initSCode should run before any request is built. Shared
 * static state (mContext, dataObj, isInstallCheck, cached udid and scode) is set through
 * setContext, setDataObject, setAge and setGender and read by both appendCommonParameters
 * overloads. mContext must be set before either overload is called.
 */
package com.fsn.cauly.tracker;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.fsn.cauly.tracker.util.EncryptUtil;

import java.io.File;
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
	 * Holds track_code, user_id, age and gender as read by appendCommonParameters; setDataObject
	 * replaces the whole map, dropping earlier setAge or setGender values.
	 */
	private static HashMap<String, Object> dataObj = new HashMap<String, Object>();
	
	/**
	 * When true, both appendCommonParameters overloads send the fixed track code
	 * CAULYINSTALLREFERRER instead of dataObj's track_code.
	 */
	public static boolean isInstallCheck = false;
	
	// //// tracker common /////
	public static boolean DEVELOPMENT_MODE = false;
	public static String SDK_VERSION = "1.0.0";
	public static String SCODE_TYPE = "egid";
	public static String SDK_TYPE = "native";

	public final static String PROTOCOL_HTTP = "http://";
	public final static String PROTOCOL_HTTPS = "https://";

	public final static String TRACKER_PRODUCT_SERVER_ADDRESS = "service.example";
	public final static String TRACKER_STAGE_SERVER_ADDRESS = "staging.example";
	public final static String TRACKER_SERVER_PORT = "15080";

	public static final int MIN_CLOSE_DELAY = 1 * 1000;
	public static final int MIN_PREFETCH_TIME = 10 * 60 * 1000;
	/**
	 * Bounds the 100 ms polling loops in getSCode(Context) and getLimitAdTrackingEnabled: the loop
	 * stops once the counter passes 5, after seven sleeps, about 700 ms.
	 */
	public static final int DEFAULT_RETRY_LIMIT = 5;

	public static String PLATFORM = "Android";



	private static String udid = null;

	/**
	 * Gets the base path.
	 *
	 * @param context the context
	 * @return the base path
	 */
	public static String getBasePath(Context context) {
		File file = Environment.getDataDirectory();
		String path = file.getAbsolutePath();




		// With the usual /data root this yields /data/data/<package>/caulytacker.
		path += "/data/" + context.getPackageName() + "/caulytacker";

		return path;
	}

	/**
	 * Gets the local server config path.
	 * 
	 * @param context
	 *            Activity or application context
	 * @return Absolute path of server address
	 */
	public static String getLocalServerConfigPath(Context context) {
		String path = getBasePath(context) + "/" + TRACKER_PRODUCT_SERVER_ADDRESS;

		return path;
	}

	public static String getFilenameFromUrl(String url, String basePath) {
		// flatten the url into a single file name
		url = url.replace(PROTOCOL_HTTP, "");
		url = url.replace(":", "_");
		url = url.replace("/", "_");
		url = url.replace("&", "_");
		url = url.replace("?", "_");

		String path = basePath + "/" + url;

		return path;
	}


	/**
	 * Gets the manufacturer.
	 *
	 * @return the manufacturer
	 */
	public static String getManufacturer() {
		return android.os.Build.MANUFACTURER.replace(" ", "_");
	}

	/**
	 * Gets the device model.
	 *
	 * @return the device model
	 */
	public static String getDeviceModel() {
		return android.os.Build.MODEL.replace(" ", "_");
	}

	/**
	 * Checks whether the device looks like an emulator.
	 * 
	 * @return True if the brand is "generic"
	 */
	public static boolean isEmulator() {
		return android.os.Build.BRAND.equals("generic");
	}

	/**
	 * Gets the Os version.
	 * 
	 * @return the Os version
	 */
	public static String getOSVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Sets the age.
	 * 
	 * @param age
	 *            the new age
	 */
	public static void setAge(final String age) {
		dataObj.put("age", age);
	}

	/**
	 * Sets the gender.
	 * 
	 * @param gender
	 *            the new gender
	 */
	public static void setGender(final String gender) {
		dataObj.put("gender", gender);
	}

	/**
	 * Gets the udid.
	 * 
	 * @return the udid
	 */
	public static String getUdid(Context context) {
		if (udid != null) {
			return udid;
		}

		// Cached for the process lifetime; concatenating with "" turns a null ANDROID_ID into the
		// text null, which is then cached.
		udid = Settings.Secure.getString(context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID) + "";

		return udid;
	}

	/**
	 * Gets the lang.
	 * 
	 * @return the lang
	 */
	public static String getLang() {

		return Locale.getDefault().getLanguage();

	}

	  static String scode = null;
	  
		/**
		 * Returns at once; the thread stores LIMIT_ADID_TRACKING as Y or N and GID from
		 * AdvertisingIdClient. Any failure is swallowed, leaving both keys unset, so the getters
		 * below wait out their retry limit and fall back to empty strings. synchronized only
		 * serializes thread creation.
		 */
		public static synchronized void initSCode(final Context context) {
			final Thread scodeUpdater = new Thread(new Runnable() {
			 @Override
			 public void run() {
				 try{
					 AdvertisingIdClient.AdInfo idInfo;
					 idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
					 TrackerPrefUtil.setStrValue(context, "LIMIT_ADID_TRACKING", idInfo.isLimitAdTrackingEnabled()?"Y":"N");
					 TrackerPrefUtil.setStrValue(context, "GID", idInfo.getId());
					 
			   }catch(Exception e){
			   }
			 }
			});
			scodeUpdater.start();
		}

	/**
	 * Non-blocking read that returns an empty string if initSCode has not stored GID yet.
	 */
	public static String getAdid(Context context)
	{
		return TrackerPrefUtil.getStrValue(context, "GID", "");
	}

	/**
	 * Blocks the calling thread up to about 700 ms waiting for GID, then encrypts it with a
	 * per-call key and returns it URL-encoded followed by &tstamp=<key>, so the receiver gets the
	 * key with the value. An empty GID is returned as-is, without the tstamp part.
	 */
	public static String getSCode(Context context) {

		int retCnt=0;
		while(TrackerPrefUtil.getStrValue(context, "GID", null)==null)
		{
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Logger.writeLog(Logger.LogLevel.Error, e.getLocalizedMessage());
				break;
			}

			if(retCnt++>DEFAULT_RETRY_LIMIT)
				break;
		}

		String scode = TrackerPrefUtil.getStrValue(context, "GID", "");

		if(scode == null || scode.isEmpty())
			return scode;
		else
		{
			try {
				Random random = new Random();

				// This is string concatenation, not addition: millis 1700000000000, random 42 and
				// 100 give 170000000000042100, cut to 1700000000000421; a 13-digit time leaves at
				// least 17 characters before the cut.
				String key = System.currentTimeMillis() + "" + random.nextInt(1000) + 100 + "";
				key = key.substring(0,16);
				scode = EncryptUtil.encrypt(key, scode);
				scode = URLEncoder.encode(scode,"UTF-8");
				scode += "&tstamp="+key;
			}catch (Exception e)
			{
				Logger.writeLog(Logger.LogLevel.Error, e.getMessage());
			}
		}
		return scode;
	}

	/**
	 * Same bounded wait as getSCode(Context); returns Y, N, or an empty string if the flag was
	 * never stored.
	 */
	public static String getLimitAdTrackingEnabled(Context context){
		int retCnt=0;
		while(TrackerPrefUtil.getStrValue(context, "LIMIT_ADID_TRACKING", null)==null)
		{
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Logger.writeLog(Logger.LogLevel.Error, e.getMessage());
				break;
			}
			if(retCnt++>DEFAULT_RETRY_LIMIT)
				break;
		}

		return TrackerPrefUtil.getStrValue(context, "LIMIT_ADID_TRACKING", "");

	}

	/**
	 * Cached after the first call, an empty result included, so the file on external storage is
	 * read at most once per process; contents shorter than 26 characters count as absent.
	 */
	public static String getSCode()
	{
		if(scode!=null)
			return scode;

		String filename = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Cauly/code.txt";

		File file = new File(filename);
		if(file.canRead())
			scode = TrackerFileUtil.getFileString(file);

		if(scode==null || scode.length()<26)
			scode = "";

		return scode;
	}

	/**
	 * To SHA 1 string.
	 * 
	 * @param str
	 *            the str
	 * @return the string
	 */
	public static String sha1(String str) {
		MessageDigest sh1;
		String sha1 = null;

		try {
			sh1 = MessageDigest.getInstance("SHA-1");

			final StringBuilder sb = new StringBuilder();

			// Bytes use the platform default charset; each of the 20 digest bytes becomes two
			// lowercase hex digits, giving 40 characters.
			final byte[] raw = sh1.digest(str.getBytes());

			for (int i = 0; i < raw.length; i++) {
				sb.append(String.format("%02x", raw[i]));
			}

			sha1 = sb.toString();

		} catch (NoSuchAlgorithmException e) {
			Logger.writeLog(Logger.LogLevel.Error, e.getMessage());
		}
		// Still null here if SHA-1 was unavailable.
		return sha1;
	}
	
	
	/**
	 * Returns the hash code of the activity's local class name as decimal text, not the name
	 * itself, or an empty string for null.
	 */
	public static String getActivityName(final Activity activity) {
		if(activity==null) return "";
		
		return activity.getLocalClassName().hashCode() + "";
	}

	
	/**
	 * Mobile wins over Wi-Fi when both are connected or connecting; neither gives -, and any
	 * exception, such as a missing network-state permission, gives permission.
	 */
	public static String getNetworkType(Context context)
	{
	    String result = "WIFI";
	    
	    try{
	    	final ConnectivityManager connect =
	                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	 
	        NetworkInfo.State mobile = NetworkInfo.State.UNKNOWN;
	        NetworkInfo.State wifi = NetworkInfo.State.UNKNOWN;
	        
	        if(connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null)
	        	mobile = connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
	        
	        if(connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null)
	        	wifi = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
	        
	        //Is Mobile Network?
	        if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) { 
	            result = "3G";
	        }
	        else if ( wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
	        	result = "WIFI";
	        }
	        else{
	        	result = "-";
	        }
	    }
	    catch(Exception e){
	    	result = "permission";
	    }
	    return result;
	}
	
	
	/**
	 * Development mode targets the staging host on port 15080; otherwise the production host with
	 * no explicit port. Both use plain HTTP.
	 */
	public static String buildCommonUrl() {

		
		String commonUrl;
		
		if (DEVELOPMENT_MODE==true) {
			commonUrl = TrackerInternalConst.PROTOCOL_HTTP+TrackerInternalConst.TRACKER_STAGE_SERVER_ADDRESS+":"+TrackerInternalConst.TRACKER_SERVER_PORT;
		} else {
			commonUrl = TrackerInternalConst.PROTOCOL_HTTP+TrackerInternalConst.TRACKER_PRODUCT_SERVER_ADDRESS;
		}

		return commonUrl;
	}

	/**
	 * Sets the HashMap data information.
	 * 
	 * @param context
	 *            the context
	 * @param dataObject
	 *            data
	 */
	public static void setDataObject(Context context, HashMap<String, Object> dataObject) {
		// Later setAge and setGender write into the passed map, because it is kept by reference.
		mContext = context;
		dataObj = dataObject;
	}
	
	
public static void setContext(Context context) {
	mContext = context;
		
}

	/**
	 * Append params.
	 * 
	 * @param requestUrl
	 *            the request url
	 * @param params
	 *            the params
	 * @return the string
	 * @throws UnsupportedEncodingException
	 *             the unsupported encoding exception
	 */
	public static String appendParams(String requestUrl, JSONObject params)
			throws UnsupportedEncodingException {
		// Each key is appended as &key=value with the value URL-encoded; a key whose value cannot
		// be read as a string is logged and skipped, and null params returns the URL unchanged.
		if (params != null) {

			final StringBuilder builder = new StringBuilder(requestUrl);
			Iterator<String> iter = params.keys();
			while (iter.hasNext()) {
				String key = iter.next();
				try {
					String value = params.getString(key);
					builder.append( "&" + key + "=" + URLEncoder.encode(value, "UTF-8") );

				} catch (JSONException e) {
					Logger.writeLog(Logger.LogLevel.Error, e.getMessage());
				}
			}

			return builder.toString();
		} else {
			return requestUrl;
		}

	}

	/**
	 * Append common parameters.
	 * 
	 * @param requestUrl
	 *            the request url
	 * @return the string
	 * @throws UnsupportedEncodingException
	 *             the unsupported encoding exception
	 */
	public static String appendCommonParameters(String requestUrl)
			throws UnsupportedEncodingException {

		final StringBuilder builder = new StringBuilder(requestUrl);

		// track_code follows without a leading &, so a ? is added unless the URL already ends with
		// one.
		if (!requestUrl.endsWith("?")) {
			builder.append("?");
		}
		
		if(isInstallCheck)
			builder.append("track_code=CAULYINSTALLREFERRER");
		else
			builder.append("track_code="+dataObj.get("track_code"));
		
		// Optional fields are sent only when present and non-empty; the values are cast to String.
		if (dataObj.get("user_id")!=null && !"".equals(dataObj.get("user_id")))
			builder.append("&user_id=" + URLEncoder.encode((String) dataObj.get("user_id"), "UTF-8"));

		if (dataObj.get("age")!=null && !"".equals(dataObj.get("age")))
			builder.append("&age=" + URLEncoder.encode((String)dataObj.get("age"), "UTF-8"));

		if (dataObj.get("gender")!=null && !"".equals(dataObj.get("gender")))
			builder.append("&gender=" + URLEncoder.encode((String)dataObj.get("gender"), "UTF-8"));
		
		// These two calls can each block up to about 700 ms while initSCode has not stored its
		// values, and they, like the network, page and unique_app_id calls below, need mContext
		// set first.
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
		
		// page is sent only when the stored context is an Activity, as a class-name hash from
		// getActivityName.
		if(mContext instanceof Activity)
			builder.append("&page=" + getActivityName((Activity)mContext));
		
		builder.append("&unique_app_id=" + mContext.getPackageName());

		return builder.toString();
	}
	
	/**
	 * Append common parameters.
	 * 
	 * @param param
	 *            the parameters to extend
	 * @return the same object with the common parameters added
	 * @throws UnsupportedEncodingException
	 *             the unsupported encoding exception
	 */
	public static JSONObject appendCommonParameters(JSONObject param)
			throws JSONException,
			UnsupportedEncodingException {

		// Adds the same fields as the URL overload except limit_ad_tracking, with values still
		// URL-encoded inside the JSON; the object is changed in place, and a null param is
		// returned as null.
		if(param!=null){

			// A null track_code in dataObj removes the key, since JSONObject.put with a null value
			// removes the mapping.
			if(isInstallCheck)
				param.put("track_code", "CAULYINSTALLREFERRER");
			else
				param.put("track_code", dataObj.get("track_code"));
			
			if (dataObj.get("user_id")!=null && !"".equals(dataObj.get("user_id")))
				param.put("user_id", URLEncoder.encode((String)dataObj.get("user_id"), "UTF-8"));

			if (dataObj.get("age")!=null && !"".equals(dataObj.get("age")))
				param.put("age", URLEncoder.encode((String)dataObj.get("age"), "UTF-8"));

			if (dataObj.get("gender")!=null && !"".equals(dataObj.get("gender")))
				param.put("gender", URLEncoder.encode((String)dataObj.get("gender"), "UTF-8"));

			// Blocks up to about 700 ms if GID is not stored yet.
			param.put("scode",getSCode(mContext));
			param.put("scode_type",SCODE_TYPE);
			param.put("platform",PLATFORM);
			param.put("sdk_version",SDK_VERSION);
			param.put("lang", getLang());
			param.put("version", getOSVersion());
			param.put("manufacturer",getManufacturer());
			param.put("model",getDeviceModel());
			param.put("sdk_type",SDK_TYPE);
			param.put("network",getNetworkType(mContext));
			param.put("unique_app_id", mContext.getPackageName());
			
			if(mContext instanceof Activity)
				param.put("page", getActivityName((Activity)mContext));
			
		}		

		return param;
	}
}
