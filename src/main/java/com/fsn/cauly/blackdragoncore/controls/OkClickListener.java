/*
 * OK button handler for RewardDialog: notifies the weakly held DialogListener, then dismisses.
 * setListener must have been called first, because listenerRef is read without a null check.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.view.View;

class OkClickListener implements View.OnClickListener {
	final RewardDialog dialog;
	OkClickListener(RewardDialog dialog) {
		this.dialog  = dialog;
	}
	@Override
	public void onClick(View v) {
		
		DialogListener listener =(DialogListener) dialog.listenerRef.get();
		
		if(listener != null ) listener.onOkClicked(dialog);
		
		dialog.dismiss();
		
	}
}
