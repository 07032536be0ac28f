/*
 * Exposes a JavaScript bridge object for a WebView: page script can report that loading finished
 * and can read the stored ID through TrackerInternalConst.getAdid, which is empty until stored.
 */
package com.fsn.cauly.tracker;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class CaulyJsInterface {
	public static final String CAULY_JS_INTERFACE_NAME = "caulyJSInterface";
	public static final int ADID = 1;
	
	/**
	 * Set only by page script through onWebLoaded and never reset here.
	 */
	public boolean isWebLoaded = false;
	WebView web;
	public CaulyJsInterface(WebView web){
		this.web = web;
	}
	
	@JavascriptInterface
	public void onWebLoaded() {
		isWebLoaded = true;
	}
	
	@JavascriptInterface
	public String getAdId() {
		return TrackerInternalConst.getAdid(web.getContext());
	}

	
	
	Handler mWebHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			default:
				super.handleMessage(msg);
			}
		}
	};
}
