/*
 * Lifecycle base of the close ad popup: subclasses fill in the protected hooks, and the public
 * calls drive them in order. start clears adContext.isClosed and stop sets it, so the shared
 * context tells whether the popup is showing.
 */
package com.fsn.cauly.closeview;

import android.graphics.Point;
import android.view.MotionEvent;

import com.fsn.cauly.blackdragoncore.utils.CaulyLogger;
import com.fsn.cauly.blackdragoncore.utils.LogLevel;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * A popup that holds an AdView and reports to an AdViewCallback. The core sets the view and the
 * callback, then calls start() to show it and stop() to take it down.
 */
public abstract class AdPopupBase {
	protected AdContext adContext;
	AdView adView;
	AdView secondaryAdView;
	/** Held weakly: the core keeps the callback. */
	Reference callbackRef;

	public AdPopupBase(AdContext adContext) {
		this.adContext = adContext;
		// Registers itself as the context's view, replacing whatever view was registered before.
		adContext.view = this;
	}

	public void setAdView(AdView view) {
		// The hook runs before the field changes, so it still sees the old view; nothing runs for
		// the first view.
		if (adView != null) onViewReplaced(adView, view);
		adView = view;
		onViewAttached(view);
	}

	public void setCallback(AdViewCallback callback) {
		// Weak, so a callback its owner drops can be collected; readers must check get() for null.
		callbackRef = new WeakReference(callback);
	}

	public void start() {
		adContext.isClosed = false;
		// With no view nothing is loaded; the hook gets the item the view was built with.
		if (adView != null) onLoaded(adView, adView.getAdItem());
	}

	public void stop() {
		// The hook runs while isClosed is still false.
		if (adView != null) onDetach(adView);
		adContext.isClosed = true;
	}

	public void onLoadError(int code, String message) {
		CaulyLogger.log(LogLevel.Error, "Close ad error " + code + ": " + message);
	}

	/**
	 * A direct click (link type 2): the close request has already told the server, and no link is
	 * opened.
	 */
	protected void handleDirectClick() {
		CaulyLogger.log(LogLevel.Debug, "Direct click on the close ad");
	}

	protected void onLoaded(AdView view, AdItem item) {
	}

	protected void onDetach(AdView view) {
	}

	protected abstract Point getSize();

	protected void onTouchEvent(AdView view, MotionEvent event) {
	}

	protected void onViewReplaced(AdView oldView, AdView newView) {
	}

	protected void onViewAttached(AdView view) {
	}
}
