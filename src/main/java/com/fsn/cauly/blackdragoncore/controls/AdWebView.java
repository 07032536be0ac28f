/*
 * Sets up a WebView for ad content and routes links that leave it. configure applies the
 * JavaScript, zoom, scale and user-agent settings and attaches the client, download and touch
 * handlers. checkUrl starts apps for intent: links. The open methods hand YouTube, browser and
 * player links to the WebEventListener held weakly in listenerRef; when there is none, they start
 * a view intent themselves.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * The WebView base of BDMRAView: settings, downloads and links that leave
 * the view. Links go to the WebEventListener in listenerRef when there is one, else to an app.
 */
public class AdWebView extends WebView {
	boolean pageFinished;
	/**
	 * Weak, so the view does not keep the listener alive; once the listener is collected, links
	 * fall back to startView.
	 */
	WeakReference listenerRef;

	public AdWebView(Context context) {
		super(context);
	}

	/**
	 * scalePercent is the initial scale; webOptions, when given, is added to the user agent.
	 */
	protected void configure(boolean javaScript, boolean zoom, int scalePercent, String webOptions) {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(javaScript);
		settings.setSupportZoom(zoom);
		settings.setBuiltInZoomControls(zoom);
		// Null or empty options leave the agent as it is; "abc" gives the old agent, a space, then
		// abc.
		if (webOptions != null && webOptions.length() > 0) {
			settings.setUserAgentString(settings.getUserAgentString() + " " + webOptions);
		}
		setInitialScale(scalePercent);
		setWebViewClient(new ControlWebViewClient(this));
		setDownloadListener(new DownloadHandler(this));
		setOnTouchListener(new TouchBlocker(this));
	}

	/**
	 * 0: not an app link, go on; 1: an "intent:" link whose app was started; 2: its app is not
	 * installed.
	 */
	public int checkUrl(String url) {
		if (url == null || !url.startsWith("intent:")) {
			return 0;
		}
		try {
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			if (getContext().getPackageManager().resolveActivity(intent, 0) == null) {
				return 2;
			}
			// NEW_TASK is needed because the view's context need not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
			return 1;
		} catch (Exception e) {
			// A URI that cannot be parsed or an app that fails to start counts as not installed.
			return 2;
		}
	}

	boolean openYoutube(String url) {
		WebEventListener listener = getWebEventListener();
		return listener != null ? listener.openYoutube(url) : startView(url, null);
	}

	boolean openBrowser(String url) {
		WebEventListener listener = getWebEventListener();
		return listener != null ? listener.openBrowser(url) : startView(url, null);
	}

	boolean openPlayer(String url) {
		WebEventListener listener = getWebEventListener();
		return listener != null ? listener.openPlayer(url) : startView(url, "video/*");
	}

	private WebEventListener getWebEventListener() {
		return listenerRef == null ? null : (WebEventListener) listenerRef.get();
	}

	private boolean startView(String url, String type) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), type);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
