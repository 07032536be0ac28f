/*
 * Builds JSON parameters for custom and purchase tracking events and sends them through its own
 * CaulyHttpClientImpl, ignoring the response bodies. The string overloads always go to /event. The
 * JSONObject overload sends a purchase to /purchase and everything else to /event.
 */
package com.fsn.cauly.tracker.core;

import android.content.Context;

import com.fsn.cauly.tracker.CaulyDefinedEvent;
import com.fsn.cauly.tracker.Logger;
import com.fsn.cauly.tracker.TrackerConst;

import org.json.JSONException;
import org.json.JSONObject;

public class CaulyTrackEventRequest
{

	private CaulyHttpClient caulyHttpClient;

	private static final String REQUEST_URL_PURCHASE = "/purchase";
	private static final String REQUEST_URL_EVENT = "/event";

	public CaulyTrackEventRequest(Context context)
	{
		caulyHttpClient = new CaulyHttpClientImpl(context);
	}

	public void requestTrackEvent(CaulyDefinedEvent event)
	{
	}
	
	public String requestTrackEvent(String eventName)
	{
		JSONObject paramsObject = new JSONObject();

		try
		{
			paramsObject.put("event_name", eventName);
		}
		catch (JSONException e)
		{
			Logger.writeLog(Logger.LogLevel.Error, e.getMessage());
		}
		String requestUrl = TrackerConst.getTrackerUrl() + REQUEST_URL_EVENT;

		return caulyHttpClient.requestUrl(requestUrl, paramsObject, new CaulyHttpClientListener()
		{
			@Override
			public void onResponse(String response)
			{
			}
		});
	}

	public String requestTrackEvent(String eventName, String eventValue)
	{
		JSONObject paramsObject = new JSONObject();

		try
		{
			paramsObject.put("event_name", eventName);
			// With org.json, putting a null eventValue removes the key, so the request then
			// carries only event_name.
			paramsObject.put("event_param", eventValue);
		}
		catch (JSONException e)
		{

			Logger.writeLog(Logger.LogLevel.Error, e.getMessage());
		}

		String requestUrl = TrackerConst.getTrackerUrl() + REQUEST_URL_EVENT;
		
		// Responses are discarded, and the returned value is whatever the client returns.
		return caulyHttpClient.requestUrl(requestUrl, paramsObject, new CaulyHttpClientListener()
		{
			@Override
			public void onResponse(String response)
			{
			}
		});
	}

	public String requestTrackEvent(String eventName, JSONObject params)
	{
		JSONObject paramsObject = null;
		try
		{
			// Round-tripping through toString copies the caller's object, so adding event_name
			// never changes params. params must be non-null, and any event_name already in it is
			// overwritten.
			paramsObject = new JSONObject(params.toString());
			paramsObject.put("event_name", eventName);
		}
		catch (JSONException e)
		{
			Logger.writeLog(Logger.LogLevel.Error, e.getMessage());
		}

        String requestUrl = TrackerConst.getTrackerUrl();
        // eventName must be non-null here, and only an exact match with
        // CaulyDefinedEvent.PURCHASE_EVENT selects /purchase.
        if (eventName.equals(CaulyDefinedEvent.PURCHASE_EVENT))
		{
			requestUrl += REQUEST_URL_PURCHASE;
		}
		else
		{
			requestUrl += REQUEST_URL_EVENT;
		}

		return caulyHttpClient.requestUrl(requestUrl, paramsObject, new CaulyHttpClientListener()
		{
			@Override
			public void onResponse(String response)
			{
			}
		});
	}
}
