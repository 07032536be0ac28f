/*
 * Wraps one display-ad request around a BDAdProxy. requestDisplayAd tags the ad info map with the
 * display ad type, starts the proxy and listens to it, and show then asks the proxy to present the
 * ad. Proxy callbacks are logged and passed to a weakly held app listener. A static list holds
 * each requesting instance from its request until cancel, a failed load or closing.
 */
package com.fsn.cauly;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class CaulySquareDisplayAd implements BDAdProxy.BDAdProxyListener{

	BDAdProxy adProxy;
	
	/**
	 * Held weakly; if the app drops its listener, every callback below is skipped.
	 */
	WeakReference<CaulySquareDisplayAdListener> listener;
	
	//set CaulyAdInfo data object
	CaulyAdInfo adInfo;

	/**
	 * Static and shared by all display ads, so an instance stays reachable while its request runs
	 * even if the caller keeps no reference.
	 */
	static ArrayList<CaulySquareDisplayAd> currentDisplayAd = new ArrayList<CaulySquareDisplayAd>();
	
	public CaulySquareDisplayAd() {
    }
	
	/**
	 * <p>Set the AdInfo to the CaulySquareDisplayAd.</p>
	 * 
	 * @param adInfo the CaulyAdInfo object. 
	 */
	public void setAdInfo(CaulyAdInfo adInfo){
		this.adInfo = adInfo;
	}

	/**
	 * <p>Set the DisplayAdListener to the CaulySquareDisplayAd.</p>
	 * 
	 * @param listener the CaulySquareDisplayAdListener object to CaulySquareDisplayAd.
	 */
	public void setDisplayAdListener(CaulySquareDisplayAdListener listener) {
		this.listener = new WeakReference<CaulySquareDisplayAdListener>(listener);
	}

	/**
	 * <p>Request for a display ad.</p>
	 *
	 * @param activity the creator activity
	 */
	public void requestDisplayAd(Activity activity){
		// A repeated request tears down the previous proxy first, keeping one proxy per instance.
		if (this.adProxy != null) this.cancel();
		
		Logger.writeLog(Logger.LogLevel.Debug, "Display - start");

		// Throws NullPointerException unless setAdInfo ran first.
		HashMap<String, Object> adInfoData = adInfo.getDataObject();
		// Sent as the AdType ordinal, so the enum order is part of the request data.
		adInfoData.put("adType", BDAdProxy.AdType.Display.ordinal());
		this.adProxy = new BDAdProxy(adInfoData, activity, activity);
		this.adProxy.setProxyListener(this);
		this.adProxy.start();

		currentDisplayAd.add(this);
	}
	
	/**
	 * <p>Cancel to request a display ad.</p>
	 */
	public void cancel() {
		if (this.adProxy == null) return;

		Logger.writeLog(Logger.LogLevel.Debug, "Display - cancel");

		this.adProxy.setProxyListener(null);
		this.adProxy.stop();
		this.adProxy = null;

		currentDisplayAd.remove(this);
	}

	/**
	 * Show the request success display ad.
	 */
	public void show(){
		// Before any request, or after cancel, show does nothing.
		if (this.adProxy == null) return;

		Logger.writeLog(Logger.LogLevel.Debug, "Display - show");
		this.adProxy.sendMessage(19, null, null);

	}
	
	@Override
	public void onShowLandingScreen() {
		
	}

	@Override
	public void onCloseLandingScreen() {
		
	}

	@Override
	public void onSucceededToLoad(int code, String message) {
		Logger.writeLog(Logger.LogLevel.Debug, "Display - onReceiveDisplayAd(" + code + ")" + message);

		// Unlike the close ad, each success is forwarded, so repeated loads notify the listener
		// each time.
		if (this.listener == null) return;

		// Only code 0 yields true; any other code, such as 2, gives false.
		boolean isChargedImpression = (code == 0);

		CaulySquareDisplayAdListener listener = this.listener.get();
		if (listener != null) listener.onReceiveDisplayAd(this, isChargedImpression);
	}

	@Override
	public void onFailedToLoad(int code, String message) {
		Logger.writeLog(Logger.LogLevel.Debug, "Display - onFailedToReceiveDisplayAd(" + code + ")" + message);

		// Removed even when no listener is set; adProxy is kept, so the instance still holds its
		// proxy.
		currentDisplayAd.remove(this);
		if (this.listener == null) return;

		CaulySquareDisplayAdListener listener = this.listener.get();
		if (listener != null) listener.onFailedToReceiveDisplayAd(this, code, message);
	}

	@Override
	public void onInterstitialAdClosed() {
		Logger.writeLog(Logger.LogLevel.Debug, "Display - onClosedDisplayAd");

		// After closing, a new requestDisplayAd adds the instance back to the list.
		currentDisplayAd.remove(this);
		if (this.listener == null) return;

		CaulySquareDisplayAdListener listener = this.listener.get();
		if (listener != null) listener.onClosedDisplayAd(this);
	}
	
}
