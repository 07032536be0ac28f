/*
 * Swaps the OK button to its pressed nine-patch on touch down and back to the normal one on up or
 * cancel. Returning false leaves the event to the click handling, so OkClickListener still fires.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.view.MotionEvent;
import android.view.View;

class PressStateListener implements View.OnTouchListener {
	final RewardDialog dialog;
	PressStateListener(RewardDialog dialog) {
		this.dialog= dialog;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundDrawable(dialog.buttonPressedBackground);
		}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
			v.setBackgroundDrawable(dialog.buttonBackground);
		}

		return false;
	}
}
