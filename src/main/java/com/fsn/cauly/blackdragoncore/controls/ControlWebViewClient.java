/*
 * WebView client for AdWebView that reports load events to a weakly held WebEventListener and
 * routes each navigation. The owner's pageFinished flag is shared by onPageFinished and
 * onReceivedError. Every requested URL is first reported to onUrlChanged, then checked by
 * owner.checkUrl. Only after that is it matched against action parameters and hosts to choose
 * openYoutube, openBrowser, openPlayer or a load in the same view.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ControlWebViewClient extends WebViewClient {
	final AdWebView owner;
	ControlWebViewClient(AdWebView owner) {
		this.owner = owner;
	}
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
		// only the first finish or error is reported
		if(owner.pageFinished) return;
		
		owner.pageFinished = true;
		
		// The flag is set even when no listener exists, so later events stay suppressed.
		if(owner.listenerRef == null) return;
		
		final WebEventListener listener = (WebEventListener)owner.listenerRef.get();
		if(listener ==null) return;
		listener.onPageLoaded();
		
	}
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		if(owner.pageFinished) return;
		
		owner.pageFinished = true;
		
		if(owner.listenerRef==null) return;
		
		final WebEventListener listener = (WebEventListener)owner.listenerRef.get();
		if(listener == null ) return;
		
		listener.onLoadError(errorCode, description);
		
	}
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		if(owner.listenerRef != null) {
		
			final WebEventListener listener = (WebEventListener)owner.listenerRef.get();
			if( listener != null ) {
				listener.onUrlChanged(url);
			}
		
		}
		
		// A result of 1 cancels the navigation with no further routing.
		if( owner.checkUrl(url) == 1 ) return true;
		
		try {
			
			if( view == null ) return true;
			
			
			final Pattern pattern = Pattern.compile("^(https?:\\/\\/)((\\w+\\.)?(youtube.com)|(youtu.be))");
			final Pattern browserPattern = Pattern.compile("cauly_action_param=open_browser");
			final Pattern youtubePattern = Pattern.compile("cauly_action_param=open_youtube");
			final Pattern playerPattern = Pattern.compile("cauly_action_param=open_player");
			
			final Matcher youtubeMatcher = youtubePattern.matcher(url);
			final Matcher matcher = pattern.matcher(url);
			final Matcher browserMatcher = browserPattern.matcher(url);
			final Matcher playerMatcher = playerPattern.matcher(url);
			
			// Order matters here: a URL carrying the open_youtube parameter goes to openYoutube
			// even on a YouTube host, which would otherwise go to openBrowser.
			if(youtubeMatcher.find()) {
				return owner.openYoutube(url);
			}else if( matcher.find() || browserMatcher.find()){
				return owner.openBrowser(url);
			}else if(playerMatcher.find()) {
				return owner.openPlayer(url);
			}else {
				// Non-HTTP schemes such as tel: are handed to openBrowser instead of being loaded
				// in the view.
				if(!url.startsWith("http://") && !url.startsWith("https://")) {
					return owner.openBrowser(url);
				}else {
					view.loadUrl(url);
					return true;
				}
			}
		}catch(Exception e) {
			return true;
		}
	}
}
