/*
 * Drives the ad's WebView through page load, load errors and link navigation on behalf of the
 * owning BDMRAView. For ORMMA and MRAID ads, page start asks the view's bridge handler to
 * initialize. The load is cancelled when that fails, or when a banner's activity window is
 * inactive. Once the page finishes, injected scripts reset the body's margin, padding, scrolling
 * and background, and then loadingCompleted is called. Other ad types report completion and errors
 * to the handler returned by getBridgeHandler(true). Links pass through the view's checkUrl first;
 * YouTube, open-browser and non-HTTP links then go to the handler, while plain web links load in
 * place.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fsn.cauly.blackdragoncore.utils.CaulyLogger;
import com.fsn.cauly.blackdragoncore.utils.LogLevel;
import com.fsn.cauly.offerwall.AdKind;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class BDMRAViewWebClient extends WebViewClient {

	/**
	 * The ad view this client serves; inside the callbacks the WebView parameter named view
	 * shadows it, so this.view is used for the ad view.
	 */
	final BDMRAView view;

	BDMRAViewWebClient(BDMRAView baseView) {
		this.view = baseView;
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		CaulyLogger.log(LogLevel.Verbose, "LR: " + url);
		super.onLoadResource(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if ( this.view.adType == AdType.ORMMA || this.view.adType == AdType.MRAID ) {
			Activity ownerActivity = (Activity) this.view.getContext();
			// Loading continues only when the bridge accepts the ad item and the ad is not a
			// banner whose activity window is inactive. Otherwise loading stops and the view
			// handles CANCEL.
			if ( this.view.bridgeHandler.initializeView(this.view.adItem) &&
				!(	this.view.adKind == AdKind.Banner && 
					!ownerActivity.getWindow().isActive() ) ) {
				; // nothing
			} else {
				this.view.stopLoading();
				this.view.handleAction (BridgeAction.CANCEL);
			}
		}
		
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		if ( this.view.adType == AdType.ORMMA || this.view.adType == AdType.MRAID) {
			this.view.injectJavaScript ("document.body.style.margin = '0px';");
			this.view.injectJavaScript ("document.body.style.padding = '0px';");
			this.view.injectJavaScript ("document.body.style.overflow = 'hidden';");
			this.view.injectJavaScript ("document.body.style.backgroundColor = 'transparent';");
			// Comes after the four style injections, so in call order the completion signal
			// follows the body reset.
			this.view.bridgeHandler.loadingCompleted();
		} else {
			BridgeHandler handler = this.view.getBridgeHandler(true);
			if ( handler != null )
				handler.onPageLoaded();
		}
		
		// Only interstitial containers become focusable once loaded.
		if ( this.view.getContainerType() == "interstitial" )
			this.view.setFocusable(true);
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		BridgeHandler handler = this.view.getBridgeHandler(true);
		if ( handler != null )
			handler.onLoadError (errorCode, description);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// A result of 1 means the view consumed the URL, so the WebView must not load it. A result
		// of 2 reports a missing app to the page as an AppBridge error and then falls through to
		// the checks below.
		switch ( this.view.checkUrl (url) ) {
		case 1:
			return true;
		case 2:
			this.view.bridgeHandler.fireErrorEvent ("the App is not installed", "AppBridge");
			break;
		}
		
		try {
			if ( view == null )
				return true;
			
			Pattern pattern = Pattern.compile("^(https?:\\/\\/)((\\w+\\.)?(youtube.com)|(youtu.be))");
			Pattern browserPattern = Pattern.compile("cauly_action_param=open_browser");
			Matcher matcher = pattern.matcher(url);
			Matcher browserMatcher = browserPattern.matcher(url);
			if( matcher.find() || browserMatcher.find() || 
				!(url.startsWith("http://") || url.startsWith("https://"))) {
				// overrided 
				BridgeHandler handler = this.view.getBridgeHandler(true);
				if ( handler == null )
					return true;
				else
					return handler.shouldOverrideUrl(url);
			} else {	
				// Ordinary http(s) links load inside this same WebView, and returning true
				// suppresses the default navigation.
				view.loadUrl(url);
				return true;
			}
		} catch ( Exception e ) {
			// Any exception during the checks blocks the navigation rather than letting the
			// WebView load the URL.
			return true;
		}
	}

}
