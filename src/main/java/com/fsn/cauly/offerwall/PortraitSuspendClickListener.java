/*
 * Click handler for the portrait suspend button. It turns the ad item's suspendDays into seconds
 * and suspends only this ad, not globally, which also dismisses the view.
 */
package com.fsn.cauly.offerwall;

import android.view.View;
import android.view.View.OnClickListener;

class PortraitSuspendClickListener implements OnClickListener {
	final SquareAdView owner;
	
	PortraitSuspendClickListener(SquareAdView squareAdView) {
		super();
		this.owner = squareAdView;
	}
	
	@Override
	public void onClick(View v) {
		// Length in seconds is 86400 times suspendDays; e.g. 2 days gives 172800.
		long suspendTime = 86400 * owner.adItem.suspendDays;
		owner.suspend(suspendTime, false);
	}
}
