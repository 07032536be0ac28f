/*
 * Click handler for the portrait close button; a tap dismisses the owning SquareAdView at once.
 */
package com.fsn.cauly.offerwall;

import android.view.View;
import android.view.View.OnClickListener;

class PortraitCloseClickListener implements OnClickListener {
	final SquareAdView owner;
	
	PortraitCloseClickListener(SquareAdView squareAdView) {
		super();
		this.owner = squareAdView;
	}
	
	@Override
	public void onClick(View v) {
		owner.dismiss();
	}
}
