/*
 * Touch listener that returns true for every event, so each touch on the attached view ends there.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {
	final BDMRAView view;

	ConsumeTouchListener(final BDMRAView view) {
		this.view = view;
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent motionEvent) {
		return true;
	}
}
