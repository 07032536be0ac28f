/*
 * A plain holder shared by one ad's popup, views and requests. Popups and views register
 * themselves in view, AdPopupBase and AdBaseView set isClosed, and the request classes read
 * serverUrl and appCode to build their URLs. sendEvent is the only way back to the facade.
 */
package com.fsn.cauly.closeview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * What the core keeps for one ad: the host's context, the executor of its background loads, the
 * ad server it talks to and the view that shows it. offerwall.AdContext adds the offerwall members.
 */
public class AdContext {
	public Context context;
	/** Runs the background loads; null means BackgroundTask's shared executor. */
	public Executor executor;
	/** Base URL of the ad server, e.g. "http://ad.example" (no trailing slash). */
	public String serverUrl;
	/** The app's code at the ad server. */
	public String appCode;
	/** Set once the ad has been closed. */
	public boolean isClosed;
	/** The view (or popup) that shows the ad. */
	public Object view;

	public AdContext(Context context) {
		this.context = context;
	}

	public Activity getActivity() {
		// Null when the context is not an Activity, such as the application context.
		return context instanceof Activity ? (Activity) context : null;
	}

	public Object getView() {
		return view;
	}

	/** The channel to the facade: a Handler on its main thread, set by AdHandler at init. */
	public Handler channel;

	/**
	 * Reports an event to the facade (AdHandler.EVENT_*, e.g. 107 offerwall opened, 108 closed):
	 * Message.what is the event and Message.obj is {arg, message}. Dropped once the ad is stopped.
	 */
	public void sendEvent(int event, Object arg, String message) {
		// Read once, so the null check and the send use the same handler even if channel is
		// cleared in between.
		Handler h = channel;
		// Posted, not called, so the facade gets the event later on its Handler's thread, with arg
		// first in the array.
		if (h != null) h.obtainMessage(event, new Object[] { arg, message }).sendToTarget();
	}
}
