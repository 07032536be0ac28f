/*
 * Bridge for JavaScript in a WebView, registered under CAULY_JS_INTERFACE_NAME: page script
 * reports when loading finishes, reads the advertising ID and platform, and reads stored
 * preference strings by key.
 */
package com.fsn.cauly.tracker;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class CaulyJsInterface {
    final public static String CAULY_JS_INTERFACE_NAME = "caulyJSInterface";

    /**
     * Becomes true once page script calls onWebLoaded.
     */
    public boolean isWebLoaded = false;
    WebView web;

    final static public int ADID = 0x01;

    public CaulyJsInterface (WebView wView) {
        web = wView;
    }

    @JavascriptInterface
    public void onWebLoaded(){
        isWebLoaded = true;
    }

    @JavascriptInterface
    public String getAdId(){
        return TrackerInternalConst.getAdid(web.getContext());
    }

    @JavascriptInterface
    public String platform(){
        return "Android";
    }

    @JavascriptInterface
    public String getParam(String name) {
        String retParam;

        if("cauly_rt_code".equals(name)){
            // The stored code is returned only while the expiry check passes; otherwise the page
            // gets an empty string.
            if(TrackerInternalConst.checkCoversionExpireTime()) { // check Expire Time
                retParam = TrackerPrefUtil.getStrValue(web.getContext(), "cauly_rt_code", "");
            }else{
                retParam = "";
            }
        }else if("cauly_egmt_sec".equals(name)) {
            retParam = TrackerPrefUtil.getStrValue(web.getContext(), "cauly_egmt_sec", "");
        }else {
            // Any other key is looked up as given, and a missing key yields an empty string.
            retParam = TrackerPrefUtil.getStrValue(web.getContext(), name, "");
        }

        return retParam;
    }

    //WebView message 처리용 handler
    Handler mWebHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){

            }
            super.handleMessage(msg);
        }
    };
}
