/*
 * Holds a view and a script so they can be posted to the UI thread; run passes no callback, so the
 * script's result is dropped.
 */
package com.fsn.cauly.blackdragoncore.controls;

/**
 * Runs a script in a BDMRAView on the UI thread.
 */
class JavascriptRunnable implements Runnable {
    final BDMRAView view;
    final String js;

    JavascriptRunnable(BDMRAView view, String js) {
        this.view = view;
        this.js = js;
    }

    @Override
    public void run() {
        view.evaluateJavascript(js, null);
    }
}
