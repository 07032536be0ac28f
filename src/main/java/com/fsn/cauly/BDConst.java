/*
 * Constants and path helpers for the downloadable core module. They hold the update-check address,
 * the SDK version appended to it, the re-check interval, and where the module file lives in app
 * storage.
 */
package com.fsn.cauly;

import android.content.Context;
import android.os.Environment;

public class BDConst
{
	// final string values
	static final String UPDATE_CHECK_URL = "http://module-host.example:15151/sdk/blackdragon/GetModuleInfo.txt";
	static final String SDK_JAR_VERSION = "4.0";
	
	static final boolean DEVELOPMENT_MODE = false;
	static final boolean IS_DYNAMIC_LINK = true;	
	
	/**
	 * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
	 */
	static int DOWNLOAD_CHECK_INTERVAL = 60 * 60 * 1000;
	static int DEFAULT_CORE_MODULE_VERSION = 1;
	
	//////////////////////////////////////////////////////////////////////////////////////
	static String getBasePath(Context context)
	{
		// Builds the data directory path, "/data" on typical devices, followed by
		// /data/<package>/cauly. For a package com.example.app that gives
		// /data/data/com.example.app/cauly.
		String basePath = Environment.getDataDirectory().toString();
		basePath += "/data/" + context.getPackageName() + "/cauly";
		return basePath;
	}
	
	public static String getCoreModuleFilename(Context context)
	{
		return getBasePath(context) + "/BlackDragonCore.apk";
	}
}
