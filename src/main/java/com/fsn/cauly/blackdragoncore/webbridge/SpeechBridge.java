/*
 * Keeps the context, activity and web view passed to its constructor, plus a speech state, start
 * time and result string; getResult returns that string, which starts empty.
 */
package com.fsn.cauly.blackdragoncore.webbridge;

import android.app.Activity;
import android.content.Context;

import com.fsn.cauly.blackdragoncore.controls.BDMRAView;

/**
 * WebSpeech기능을 구현합니다.
 *
 */
public class SpeechBridge {
    Activity activity;
    Context context;
    BDMRAView view;

    SpeechState state = SpeechState.DEFAULT;
    long startTime = 0;
    String result = "";

    public SpeechBridge(Context context, BDMRAView webView, final BridgeCallback bridgeCallback) {
        // The cast throws ClassCastException unless the context is an Activity.
        activity = (Activity) context;

        this.context = context;
        this.view = webView;
        this.result = "";

        // Runs after every field is assigned.
        init();
    }

    public void init() {
    }

    public String getResult() {
        return result;
    }

    public void reset() {

    }

    public void stop() {

    }

    public void onResult(int resultCode, String desc) {

    }

}
