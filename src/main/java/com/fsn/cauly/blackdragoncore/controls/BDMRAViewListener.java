/*
 * Callbacks through which the web ad view reports events, readiness, page load, close and errors,
 * and asks its host whether to open a URL.
 */
package com.fsn.cauly.blackdragoncore.controls;

public interface BDMRAViewListener {

	public abstract boolean fireEvent(String event, String arg);

	public abstract boolean fireViewEvent(EventType bridgeEvent,
			String message);

	public void onReady();

	public void onPageLoaded();

	public void onClose();

	public abstract void onError(int errorCode, String message);

	public abstract boolean shouldOpenUrl(String url);
}
