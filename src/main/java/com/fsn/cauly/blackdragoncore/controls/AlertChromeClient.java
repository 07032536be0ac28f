/*
 * Replaces the WebView's JavaScript alert with a native dialog whose only exit is its OK button,
 * which confirms the pending JsResult through JsAlertClickListener.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class AlertChromeClient extends WebChromeClient {
	final WebViewPanel owner;
	AlertChromeClient(WebViewPanel owner) {
		this.owner = owner;
	}
	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		new AlertDialog.Builder(view.getContext())
        .setMessage(message )
        .setPositiveButton(android.R.string.ok,
                new JsAlertClickListener(this, result))
        .setCancelable(false)
        .create()
        .show();
		
		return true;
	}
}
