/*
 * Click handler for the landscape close button; a tap dismisses the owning SquareAdView at once.
 */
package com.fsn.cauly.offerwall;

import android.view.View;
import android.view.View.OnClickListener;

class LandscapeCloseClickListener implements OnClickListener {
	final SquareAdView owner;
	
	LandscapeCloseClickListener(SquareAdView squareAdView) {
		super();
		this.owner = squareAdView;
	}
	
	@Override
	public void onClick(View v) {
		owner.dismiss();
	}
}
