/*
 * Wraps one toast-ad request around a BDAdProxy. requestToastAd first saves whether the toast goes
 * at the top into preferences, then tags the ad info map with the toast ad type, starts the proxy
 * and listens to it. show asks the proxy to display the ad, and the proxy's callbacks are logged
 * and handed to a weakly held app listener. A static list holds requesting instances until cancel,
 * failure or closing.
 */
package com.fsn.cauly;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class CaulySquareToastAd implements BDAdProxy.BDAdProxyListener{

	BDAdProxy adProxy;
	
	/**
	 * Weak, so a collected listener silently ends all notifications.
	 */
	WeakReference<CaulySquareToastAdListener> listener;
	
	//set CaulyAdInfo data object
	CaulyAdInfo adInfo;
	
	/**
	 * Placement chosen per request and saved before the proxy starts.
	 */
	public enum TOAST_DIRECTION {TOP, BOTTOM}
	
	/**
	 * Static list shared by every toast ad; it keeps a requesting instance alive until removal
	 * below.
	 */
	static ArrayList<CaulySquareToastAd> currentToastAd = new ArrayList<CaulySquareToastAd>();
	
	public CaulySquareToastAd() {
    }
	
	/**
	 * <p>Set the AdInfo to the CaulySquareToastAd.</p>
	 * 
	 * @param adInfo the CaulyAdInfo object. 
	 */
	public void setAdInfo(CaulyAdInfo adInfo){
		this.adInfo = adInfo;
	}

	/**
	 * <p>Set the ToastAdListener to the CaulySquareToastAd.</p>
	 * 
	 * @param listener the CaulySquareToastAdListener object to CaulySquareToastAd.
	 */
	public void setToastAdListener(CaulySquareToastAdListener listener) {
		this.listener = new WeakReference<CaulySquareToastAdListener>(listener);
	}

	/**
	 * <p>Request for a toast ad.</p>
	 *
	 * @param activity the creator activity
	 */
	public void requestToastAd(Activity activity, TOAST_DIRECTION direction){
		// Cancelling first means a second request replaces the running proxy instead of adding
		// one.
		if (this.adProxy != null) this.cancel();
		
		// Stored per device before the request, so the latest call wins; TOP stores true, BOTTOM
		// stores false.
		BDPrefUtil.setBoolValue(activity, "TOAST_TOP", (direction == TOAST_DIRECTION.TOP));
		
		Logger.writeLog(Logger.LogLevel.Debug, "ToastAd - start");

		// setAdInfo must come first, or getDataObject is called on null and throws.
		HashMap<String, Object> adInfoData = adInfo.getDataObject();
		// Passed as the enum ordinal, so the AdType order matters to the receiving side.
		adInfoData.put("adType", BDAdProxy.AdType.Toast.ordinal());
		this.adProxy = new BDAdProxy(adInfoData, activity, activity);
		this.adProxy.setProxyListener(this);
		this.adProxy.start();

		currentToastAd.add(this);
	}
	
	/**
	 * <p>Cancel to request a toast ad.</p>
	 */
	public void cancel() {
		if (this.adProxy == null) return;

		Logger.writeLog(Logger.LogLevel.Debug, "ToastAd - cancel");

		this.adProxy.setProxyListener(null);
		this.adProxy.stop();
		this.adProxy = null;

		currentToastAd.remove(this);
	}

	/**
	 * Show the request success toast ad.
	 */
	public void show(){
		// Active only between requestToastAd and cancel; a failed load leaves adProxy set, so show
		// still sends.
		if (this.adProxy == null) return;

		Logger.writeLog(Logger.LogLevel.Debug, "ToastAd - show");
		this.adProxy.sendMessage(20, null, null);

	}
	
	@Override
	public void onShowLandingScreen() {
		
	}

	@Override
	public void onCloseLandingScreen() {
		
	}

	@Override
	public void onSucceededToLoad(int code, String message) {
		Logger.writeLog(Logger.LogLevel.Debug, "ToastAd - onReceiveToastAd(" + code + ")" + message);

		// No listener set means the success is logged only.
		if (this.listener == null) return;

		// Code 0 marks a charged impression; for example code 3 gives false.
		boolean isChargedImpression = (code == 0);

		CaulySquareToastAdListener listener = this.listener.get();
		if (listener != null) listener.onReceiveToastAd(this, isChargedImpression);
	}

	@Override
	public void onFailedToLoad(int code, String message) {
		Logger.writeLog(Logger.LogLevel.Debug, "ToastAd - onFailedToReceiveToastAd(" + code + ")" + message);

		// Removal happens before the listener check, so the list is cleared either way.
		currentToastAd.remove(this);
		if (this.listener == null) return;

		CaulySquareToastAdListener listener = this.listener.get();
		if (listener != null) listener.onFailedToReceiveToastAd(this, code, message);
	}

	@Override
	public void onInterstitialAdClosed() {
		Logger.writeLog(Logger.LogLevel.Debug, "ToastAd - onClosedToastAd");

		// Closing takes the instance off the list; the proxy reference is not cleared here.
		currentToastAd.remove(this);
		if (this.listener == null) return;

		CaulySquareToastAdListener listener = this.listener.get();
		if (listener != null) listener.onClosedToastAd(this);
	}
	
}
