package com.fsn.cauly.closeview;

import android.content.DialogInterface;
import android.view.KeyEvent;

class CloseAdKeyListener implements DialogInterface.OnKeyListener {

	final CloseAdPopup closeAd;

	CloseAdKeyListener(CloseAdPopup popup) {
		closeAd = popup;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent) {
		// A back-key ACTION_DOWN goes to the ad view. Otherwise, or with no view, it
		// returns false so the dialog handles the key itself.
		if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.closeAd.adView == null)
				return false;
			else
				return this.closeAd.adView.handleBackKey();
		} else {
			return false;
		}
	}
}
