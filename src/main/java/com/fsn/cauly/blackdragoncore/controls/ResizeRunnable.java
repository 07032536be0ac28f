package com.fsn.cauly.blackdragoncore.controls;

import android.widget.FrameLayout;

class ResizeRunnable implements Runnable {
	final FrameLayout.LayoutParams lp;
	final BDMRAView.Dimension d;
	final BDMRAView view;
	final BDMRAView.ResizeProperties rp;

	ResizeRunnable(final BDMRAView view, final BDMRAView.ResizeProperties rp,
			final BDMRAView.Dimension d, final FrameLayout.LayoutParams lp) {
		this.view = view;
		this.rp = rp;
		this.d = d;
		this.lp = lp;
	}

	@Override
	public void run() {
		// Nothing changes unless moveToOverlay returns non-null. previousState becomes RESIZED only
		// on a resize from RESIZED; otherwise it keeps its value.
		if (this.view.moveToOverlay(this.rp.allowOffscreen, this.d, this.lp,
				false, null) != null) {
			if (this.view.viewState == ViewState.RESIZED) {
				this.view.previousState = ViewState.RESIZED;
			}

			this.view.viewState = ViewState.RESIZED;
			this.view.bridgeController.confirmResize();
			this.view.sendEvent(EventType.RESIZE);
		}
	}
}
