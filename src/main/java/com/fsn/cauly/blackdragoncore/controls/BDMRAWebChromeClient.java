/*
 * Chrome client for the ad view that logs JavaScript alert messages at Warn level.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fsn.cauly.blackdragoncore.utils.CaulyLogger;
import com.fsn.cauly.blackdragoncore.utils.LogLevel;

class BDMRAWebChromeClient extends WebChromeClient {
	final BDMRAView view;

	BDMRAWebChromeClient(final BDMRAView view) {
		super();
		this.view = view;
	}

	@Override
	public boolean onJsAlert(final WebView webView, final String url,
			final String message, final JsResult result) {
		CaulyLogger.log(LogLevel.Warn, "WebChrome: " + message);
		// Returning false leaves the alert to the WebView's default handling.
		return false;
	}
}
