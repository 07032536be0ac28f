/*
 * ControlWebViewClient reports page loads, load errors and each requested URL through this weakly
 * held listener.
 */
package com.fsn.cauly.blackdragoncore.controls;

public interface WebEventListener {

	void onLoadError(int errorCode, String description);
	
	void onUrlChanged(String url);

	boolean openYoutube(String url);

	boolean openPlayer(String url);

	boolean openBrowser(String url);

	void onPageLoaded();

}
