/*
 * Moves a BDMRAView into an expanded overlay, and only if moveToOverlay returns non-null marks the
 * view EXPANDED and sends an EXPAND event. For ORMMA or MRAID bridges it also records a prior
 * RESIZED state in previousState and confirms the expansion to the bridge.
 */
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
		if (this.view.moveToOverlay(false, this.d, this.lp, true, this.ep) != null) {
			if (this.view.bridgeType == BridgeType.ORMMA
					|| this.view.bridgeType == BridgeType.MRAID) {
				if (this.view.viewState == ViewState.RESIZED) {
					this.view.previousState = ViewState.RESIZED;
				}

				this.view.viewState = ViewState.EXPANDED;
				this.view.bridgeController.confirmExpand();
			} else {
				this.view.viewState = ViewState.EXPANDED;
			}

			this.view.sendEvent(EventType.EXPAND);
		}
	}
}
