/*
 * Holds the app code in a map that each request copies, so keys added per request never reach the
 * shared settings.
 */
package com.fsn.cauly;

import java.util.HashMap;

/**
 * The app's ad settings, made from the app code that the ad service gave the app:
 * {@code new CaulyAdInfo("app code")}. CaulySquare and the ad classes hand them to the core.
 */
public class CaulyAdInfo
{
	HashMap<String, Object> dataObj = new HashMap<String, Object>();

	public CaulyAdInfo(String appCode)
	{
		// "appCode" is the key AdHandler.init reads.
		dataObj.put("appCode", appCode);
	}

	/**
	 * A copy, because each request adds its own keys ("adType", "title") to it.
	 */
	HashMap<String, Object> getDataObject()
	{
		return new HashMap<String, Object>(dataObj);
	}
}
