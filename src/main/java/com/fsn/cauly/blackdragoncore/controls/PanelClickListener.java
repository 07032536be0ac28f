/*
 * Attached to RewardDialog's panel, so taps on the panel outside the OK button simply dismiss the
 * dialog.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.view.View;

class PanelClickListener implements View.OnClickListener {
	final RewardDialog dialog;
	PanelClickListener(RewardDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void onClick(View v) {
		
		dialog.dismiss();
		
	}
}
