/*
 * Attached to RewardDialog's full-screen root; any tap there dismisses the dialog without
 * notifying its listener.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.view.View;

class OutsideClickListener implements View.OnClickListener {
	final RewardDialog dialog;
	OutsideClickListener(RewardDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
