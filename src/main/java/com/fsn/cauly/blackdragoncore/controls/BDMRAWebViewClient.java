/*
 * Ties the page lifecycle of a BDMRAView to its bridge and listener. For ORMMA or MRAID bridges it
 * initializes the bridge when a page starts, and cancels the load if that fails or if a banner's
 * window is inactive. When such a page finishes, it strips the body's margin, padding, overflow
 * and background before reporting loading complete. Other bridges pass page-finish to the
 * listener. Load errors go to the listener, and navigation is split between loading in place and
 * asking the listener.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fsn.cauly.blackdragoncore.utils.CaulyLogger;
import com.fsn.cauly.blackdragoncore.utils.LogLevel;
import com.fsn.cauly.offerwall.AdType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Web view client responsible for setting the state of the BDMRAView on page
// load and for directing what happens when a URL is loaded into the view
class BDMRAWebViewClient extends WebViewClient {
	final BDMRAView view;

	BDMRAWebViewClient(final BDMRAView view) {
		super();
		this.view = view;
	}

	@Override
	public void onLoadResource(final WebView view, final String url) {
		CaulyLogger.log(LogLevel.Verbose, "LR: " + url);
		super.onLoadResource(view, url);
	}

	@Override
	public void onPageStarted(final WebView view, final String url,
			final Bitmap favicon) {
		if (this.view.bridgeType == BridgeType.ORMMA
				|| this.view.bridgeType == BridgeType.MRAID) {
			// The view's context must be an Activity, because the cast happens before the banner
			// window check.
			final Activity activity = (Activity) this.view.getContext();
			if (!this.view.bridgeController.initializeView(this.view.adSpec)
					|| (this.view.contentType == AdType.Banner && !activity
							.getWindow().isActive())) {
				this.view.stopLoading();
				this.view.sendEvent(EventType.CANCEL);
			}
		}
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(final WebView webView, final String url) {
		super.onPageFinished(webView, url);

		if (this.view.bridgeType == BridgeType.ORMMA
				|| this.view.bridgeType == BridgeType.MRAID) {
			// These styles make the creative fill the view edge to edge, with no scrollbars and a
			// transparent body.
			this.view.evaluateScript("document.body.style.margin = '0px';");
			this.view.evaluateScript("document.body.style.padding = '0px';");
			this.view.evaluateScript("document.body.style.overflow = 'hidden';");
			this.view
					.evaluateScript("document.body.style.backgroundColor = 'transparent';");

			this.view.bridgeController.loadingCompleted();
		} else {
			final BDMRAViewListener listener = this.view.takeListener(
					true);
			if (listener != null) {
				listener.onPageLoaded();
			}
		}
		if (this.view.getContainerType() == "interstitial") {
			this.view.setFocusable(true);
		}
	}

	@Override
	public void onReceivedError(final WebView webView, final int errorCode,
			final String description, final String failingUrl) {
		final BDMRAViewListener listener = this.view.takeListener(
				true);
		if (listener != null) {
			listener.onError(errorCode, description);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView webView,
			final String url) {
		// A checkUrl result of 1 ends handling at once with true. A result of 2 fires an error
		// event through the bridge and falls through to the checks below, and any other value goes
		// straight to them.
		switch (this.view.checkUrl(url)) {
		case 1: {
			return true;
		}
		case 2: {
			this.view.bridgeController.fireErrorEvent("the App is not installed",
					"AppBridge");
			break;
		}
		}
		try {
			if (webView == null) {
				return true;
			}

			// YouTube links, URLs carrying cauly_action_param=open_browser and any non-http(s)
			// scheme are offered to the listener. For example, a youtu.be link or a market: URL
			// goes to shouldOpenUrl, while a plain https page is loaded in this WebView.
			Pattern pattern = Pattern
					.compile("^(https?:\\/\\/)((\\w+\\.)?(youtube.com)|(youtu.be))");
			Matcher matcher = pattern.matcher(url);

			Pattern browserPattern = Pattern.compile("cauly_action_param=open_browser");
			Matcher browserMatcher = browserPattern.matcher(url);

			if (matcher.find() || browserMatcher.find() || !(url.startsWith("http://") || url.startsWith("https://"))) {
				final BDMRAViewListener listener = this.view.takeListener(false);
				// With no listener, true cancels the WebView's own navigation and nothing opens
				// the URL.
				if (listener == null) {
					return true;
				}
				return listener.shouldOpenUrl(url);
			} else {
				webView.loadUrl(url);
			}
		}
		catch (Exception e) {
			// Any exception here also cancels navigation by returning true.
			return true;
		}
		// True is returned after loadUrl too, because the page was loaded explicitly rather than
		// by the WebView's default navigation.
		return true;
	}
}
