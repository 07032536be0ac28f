package com.fsn.cauly.blackdragoncore.controls;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

class OverlayRemover implements OverlayListener {
	final BDMRAView view;

	OverlayRemover(final BDMRAView view) {
		this.view = view;
	}

	@Override
	public void onOpen() {
	}

	@Override
	public void onDismiss() {
		this.removeFromParent();
	}

	/**
	 * Expects the overlay with expandedLayoutId to be attached. If it is not found, getParent on null
	 * throws. The ad view is made visible again afterwards.
	 */
	public void removeFromParent() {
		final FrameLayout frameLayout = (FrameLayout) this.view.getRootView()
				.findViewById(this.view.expandedLayoutId);
		final ViewGroup viewGroup = (ViewGroup) frameLayout.getParent();
		viewGroup.removeView(frameLayout);
		this.view.setVisibility(View.VISIBLE);
	}
}
