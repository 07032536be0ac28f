/*
 * Collects up to four custom string parameters plus one extra JSON payload for a custom event,
 * storing them in one array and writing them under fixed keys when toJson is called.
 */
package com.fsn.cauly.tracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  custom event create - parameter 사용
 */
public class CaulyTrackerEvent {
	private String[] params;

	private final static String EVENT_PARAM_CUSTOM1 = "param_1";
	private final static String EVENT_PARAM_CUSTOM2 = "param_2";
	private final static String EVENT_PARAM_CUSTOM3 = "param_3";
	private final static String EVENT_PARAM_CUSTOM4 = "param_4";
	private final static String EVENT_PARAM_ETC = "param_etc";

	/**
	 * constructor
	 */
	public CaulyTrackerEvent()
	{
		// Slots 0 to 3 hold param1 to param4 and slot 4 the extra object as text; unset slots stay
		// null.
		this.params = new String[5];
	}

	/**
	 *
	 * @param param1
	 */
	public void setParam1(String param1)
	{
		this.params[0] = param1;
	}

	/**
	 *
	 * @param param2
	 */
	public void setParam2(String param2)
	{
		this.params[1] = param2;
	}

	/**
	 *
	 * @param param3
	 */
	public void setParam3(String param3)
	{
		this.params[2] = param3;
	}
	/**
	 *
	 * @param param4
	 */
	public void setParam4(String param4)
	{
		this.params[3] = param4;
	}

	/**
	 *
	 * @param jsonObject
	 */
	public void setEtc(JSONObject jsonObject)
	{
		// Stored as a string, so toJson emits it as text, not a nested object; a null argument
		// throws here.
		this.params[4] = jsonObject.toString();
	}

	/**
	 *
	 * @return JSONObject
	 */
	public JSONObject toJson()
	{
		JSONObject retObject = new JSONObject();

		try
		{
			// With org.json a null value removes the key, so unset parameters are left out of the
			// result.
			retObject.put(EVENT_PARAM_CUSTOM1, this.params[0]);
			retObject.put(EVENT_PARAM_CUSTOM2, this.params[1]);
			retObject.put(EVENT_PARAM_CUSTOM3, this.params[2]);
			retObject.put(EVENT_PARAM_CUSTOM4, this.params[3]);
			retObject.put(EVENT_PARAM_ETC, this.params[4]);
		}
		catch (JSONException e)
		{
			// On failure the partly filled object is still returned.
			Logger.writeLog(Logger.LogLevel.Error, e.getMessage());
		}

		return retObject;

	}
}
