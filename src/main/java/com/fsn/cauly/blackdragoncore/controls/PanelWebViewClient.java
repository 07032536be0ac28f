/*
 * WebViewPanel's client. Every navigation loads into the same WebView instead of leaving it, and
 * the page-finished and error callbacks report nothing.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class PanelWebViewClient extends WebViewClient {
	final WebViewPanel owner;
	
	PanelWebViewClient(WebViewPanel owner) {
		this.owner = owner;
	}
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
	}
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		view.loadUrl(url);
		return true;
	}
}
