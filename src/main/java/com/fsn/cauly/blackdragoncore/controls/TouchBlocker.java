/*
 * Touch listener that always returns false, so touches still reach the view's own handling.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.view.MotionEvent;
import android.view.View;

class TouchBlocker implements View.OnTouchListener {
	final AdWebView owner;
	TouchBlocker(AdWebView owner) {
		this.owner = owner;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
