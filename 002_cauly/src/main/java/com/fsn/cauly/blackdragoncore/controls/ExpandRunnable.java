package com.fsn.cauly.blackdragoncore.controls;

import android.widget.FrameLayout;

class ExpandRunnable implements Runnable {
	final FrameLayout.LayoutParams lp;
	final BDMRAView.Dimension d;
	final BDMRAView.ExpandProperties ep;
	final BDMRAView view;

	ExpandRunnable(final BDMRAView view, final BDMRAView.Dimension d,
			final FrameLayout.LayoutParams lp, final BDMRAView.ExpandProperties ep) {
		this.view = view;
		this.d = d;
		this.lp = lp;
		this.ep = ep;
	}

	@Override
	public void run() {
		// Offscreen placement is always disallowed for expand. Only ORMMA and MRAID ads keep
		// previousState and get confirmExpand. Every type gets EXPAND.
		if (this.view.applyLayout(false, this.d, this.lp, true, this.ep) != null) {
			if (this.view.adType == AdType.ORMMA
					|| this.view.adType == AdType.MRAID) {
				if (this.view.currentState == ControlMode.RESIZED) {
					this.view.previousState = ControlMode.RESIZED;
				}

				this.view.currentState = ControlMode.EXPANDED;
				this.view.listener.confirmExpand();
			} else {
				this.view.currentState = ControlMode.EXPANDED;
			}

			this.view.dispatchEvent(BridgeEvent.EXPAND);
		}
	}
}
