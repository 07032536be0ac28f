/*
 * Receives the dismissed popup's AdItem; AdPopupBase holds this callback only weakly.
 */
package com.fsn.cauly.closeview;

/**
 * Told when the close ad popup is gone (closed by the user or by the back key).
 */
public interface AdViewCallback {
	void onCloseAdDismissed(AdItem item);
}
