/*
 * Touch listener that logs each touch at Verbose level and consumes it by returning true.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.view.MotionEvent;
import android.view.View;

import com.fsn.cauly.blackdragoncore.utils.CaulyLogger;
import com.fsn.cauly.blackdragoncore.utils.LogLevel;

class BackgroundTouchListener implements View.OnTouchListener {
	final BDMRAView view;

	BackgroundTouchListener(final BDMRAView view) {
		this.view = view;
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent motionEvent) {
		CaulyLogger.log(LogLevel.Verbose, "background touch");
		return true;
	}
}
