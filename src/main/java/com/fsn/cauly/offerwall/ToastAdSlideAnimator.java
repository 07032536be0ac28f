/*
 * Runs one frame of the strip's slide. Each run moves the root view's FrameLayout top margin by
 * stepSize and reposts itself 10 ms later, until ToastAd's shared step counter runs out.
 */
package com.fsn.cauly.offerwall;

import android.widget.FrameLayout;

class ToastAdSlideAnimator implements Runnable {

	final ToastAd toastAd;
	final boolean goingUp;
	final int stepSize;
	ToastAdSlideAnimator(ToastAd toastAd, boolean goingUp, int stepSize) {
		this.toastAd = toastAd;
		this.goingUp = goingUp;
		this.stepSize = stepSize;
	}
	@Override
	public void run() {
		if(toastAd.animSteps > 0) {
			toastAd.animSteps--;
			FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)toastAd.contentView.getLayoutParams();
			param.topMargin = goingUp ? param.topMargin - stepSize : param.topMargin + stepSize;
			toastAd.contentView.setLayoutParams(param);
			toastAd.animHandler.postDelayed(this, 10);
		} else {
			FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)toastAd.contentView.getLayoutParams();
			param.topMargin = toastAd.animTarget;
			toastAd.contentView.setLayoutParams(param);
		}
	}
}
