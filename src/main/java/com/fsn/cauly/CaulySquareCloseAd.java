/*
 * Wraps one close-ad request around a BDAdProxy. requestCloseAd tags the ad info map with the
 * close ad type, starts a proxy and registers this object as the proxy's listener. show later asks
 * that proxy to display the ad. Proxy callbacks return through the listener methods, which log and
 * forward to the app's listener. The static list keeps a requesting instance reachable until
 * cancel, a load failure or closing removes it, and setAdInfo must run before requestCloseAd.
 */
package com.fsn.cauly;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class CaulySquareCloseAd implements BDAdProxy.BDAdProxyListener {

	BDAdProxy adProxy;

	/**
	 * Becomes true after the first load success that finds a listener reference set. Nothing in
	 * this class resets it, so later successes on the same object, even after a new request, skip
	 * onReceiveCloseAd.
	 */
	boolean mIsloaded = false;
	/**
	 * Weak, so this ad does not keep the listener alive; once it is collected, callbacks are
	 * dropped without notice.
	 */
	WeakReference<CaulySquareCloseAdListener> listener;

	// set CaulyAdInfo data object
	CaulyAdInfo adInfo;

	/**
	 * Shared by every close ad; its strong references keep an instance alive from requestCloseAd
	 * until cancel, onFailedToLoad or onInterstitialAdClosed removes it.
	 */
	static ArrayList<CaulySquareCloseAd> currentCloseAd = new ArrayList<CaulySquareCloseAd>();

	public CaulySquareCloseAd() {
	}

	/**
	 * <p>
	 * Set the AdInfo to the CaulySquareCloseAd.
	 * </p>
	 * 
	 * @param adInfo
	 *            the CaulyAdInfo object.
	 */
	public void setAdInfo(CaulyAdInfo adInfo) {
		this.adInfo = adInfo;
	}

	/**
	 * <p>
	 * Set the CloseAdListener to the CaulySquareCloseAd.
	 * </p>
	 * 
	 * @param listener
	 *            the CaulySquareCloseAdListener object to CaulySquareCloseAd.
	 */
	public void setCloseAdListener(CaulySquareCloseAdListener listener) {
		this.listener = new WeakReference<CaulySquareCloseAdListener>(listener);
	}

	/**
	 * <p>
	 * Request for a close ad.
	 * </p>
	 * 
	 * @param activity
	 *            the creator activity
	 */
	public void requestCloseAd(Activity activity) {
		// Cancelling first means a repeated request never leaves two proxies for one instance, and
		// the list entry is removed before being added again.
		if (this.adProxy != null)
			this.cancel();

		Logger.writeLog(Logger.LogLevel.Debug, "CloseAd - start");

		// adInfo must have been set, or this call throws NullPointerException.
		HashMap<String, Object> adInfoData = adInfo.getDataObject();
		// The type is sent as the enum ordinal, so reordering AdType changes the value placed in
		// the map.
		adInfoData.put("adType", BDAdProxy.AdType.Close.ordinal());
		this.adProxy = new BDAdProxy(adInfoData, activity, activity);
		this.adProxy.setProxyListener(this);
		this.adProxy.start();

		currentCloseAd.add(this);
	}

	/**
	 * <p>
	 * Cancel to request a close ad.
	 * </p>
	 */
	public void cancel() {
		if (this.adProxy == null)
			return;

		Logger.writeLog(Logger.LogLevel.Debug, "CloseAd - cancel");

		this.adProxy.setProxyListener(null);
		this.adProxy.stop();
		this.adProxy = null;

		currentCloseAd.remove(this);
	}

	/**
	 * Show the request success close ad.
	 */
	public void show() {
		// Only checks that a request is active; it does not check that loading has succeeded.
		if (this.adProxy == null)
			return;

		Logger.writeLog(Logger.LogLevel.Debug, "CloseAd - show");
		this.adProxy.sendMessage(21, null, null);

	}

	@Override
	public void onShowLandingScreen() {
	}

	@Override
	public void onCloseLandingScreen() {
	}

	@Override
	public void onSucceededToLoad(int code, String message) {
		Logger.writeLog(Logger.LogLevel.Debug, "CloseAd - onReceiveCloseAd(" + code + ")"
				+ message);

		// With no listener set this returns before mIsloaded changes, so a later success can still
		// notify once a listener is set.
		if (this.listener == null)
			return;
		// Only code 0 counts as charged; for example code 1 gives false.
		boolean isChargedImpression = (code == 0);

		CaulySquareCloseAdListener listener = this.listener.get();
		if (listener != null) {
			if(mIsloaded == false)
				listener.onReceiveCloseAd(this, isChargedImpression);
		}
		mIsloaded = true;
	}

	@Override
	public void onFailedToLoad(int code, String message) {
		Logger.writeLog(Logger.LogLevel.Debug, "CloseAd - onFailedToReceiveCloseAd(" + code
				+ ")" + message);

		// Removed before the listener check, so the list is cleared even with no listener; adProxy
		// itself stays set, so show still reaches it.
		currentCloseAd.remove(this);
		if (this.listener == null)
			return;

		CaulySquareCloseAdListener listener = this.listener.get();
		if (listener != null)
			listener.onFailedToReceiveCloseAd(this, code, message);
	}

	@Override
	public void onInterstitialAdClosed() {
		Logger.writeLog(Logger.LogLevel.Debug, "CloseAd - onClosedCloseAd");

		// Closing ends the instance's stay in the static list; cancel is not needed afterwards for
		// that.
		currentCloseAd.remove(this);
		if (this.listener == null)
			return;

		CaulySquareCloseAdListener listener = this.listener.get();
		if (listener != null)
			listener.onClosedCloseAd(this);
	}

}
