/*
 * Full-screen translucent dialog hosting a JavaScript-enabled WebView, created only through the
 * static show because the constructor is private. Alerts go to AlertChromeClient, every navigation
 * stays in the view through PanelWebViewClient, and caching is off. A SimpleWebBridge bound to the
 * dialog is exposed to pages as "android".
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.fsn.cauly.blackdragoncore.webbridge.SimpleWebBridge;

public class WebViewPanel extends LinearLayout {
	
	Context context;
	WebView webView;
	
	private WebViewPanel(Context context) {
		super(context);
		
		this.context = context;
		
		initWebView();
	
	}
	
	private void initWebView() {

		webView = new WebView(context);
		this.addView(webView);
		webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		
		// JavaScript is needed for the bridge and the alerts, and wide viewport with overview mode
		// fits wide pages to the view width.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		
		webView.getSettings().setDomStorageEnabled(true);
		
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(false);
		
		webView.getSettings().setSupportMultipleWindows(true);
		
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		webView.setWebChromeClient(new AlertChromeClient(this));
		
		webView.setWebViewClient(new PanelWebViewClient(this));
		
	}
	
	public void loadUrl(String url) {
		if(webView != null) {
			webView.loadUrl(url);
		}
	}
	
	public WebView getWebView() {
		return webView;
	}
	
	public void addJsInterface(Object obj,String id) {
		if(webView != null) {
			webView.addJavascriptInterface(obj, id);
		}
	}
	
	public static void show(Context context, String url) {
		
		final Dialog dialog = new Dialog( context, android.R.style.Theme_Translucent_NoTitleBar );
		
		WebViewPanel panel = new WebViewPanel(context);
		dialog.setContentView(panel);

		// Registered before loadUrl, because an added JavaScript interface only appears to pages
		// loaded after it.
		panel.addJsInterface(new SimpleWebBridge(dialog), "android");

		panel.loadUrl(url);
		
		// Back still cancels and dismisses the dialog; this listener adds nothing.
		dialog.setOnCancelListener(new EmptyCancelListener());
		
		if(context != null){
			dialog.show();
		}
	}
}
