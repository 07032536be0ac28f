/*
 * Click handler for the landscape ad image; a tap starts SquareAdView's options flow through
 * showOptions.
 */
package com.fsn.cauly.offerwall;

import android.view.View;
import android.view.View.OnClickListener;

class LandscapeClickListener implements OnClickListener {
	final SquareAdView owner;
	
	LandscapeClickListener(SquareAdView squareAdView) {
		super();
		this.owner = squareAdView;
	}
	
	@Override
	public void onClick(View v) {
		owner.showOptions();
	}
}
