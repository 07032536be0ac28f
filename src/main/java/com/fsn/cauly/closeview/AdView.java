/*
 * Base of the close ad's content views. It keeps the context and item the view was built with, and
 * gives neutral defaults (not loading, back key unused) for subclasses to override.
 */
package com.fsn.cauly.closeview;

import android.widget.RelativeLayout;

/**
 * A view that shows one ad inside an AdPopupBase.
 */
public abstract class AdView extends RelativeLayout {
	protected AdContext adContext;
	protected AdItem adItem;
	protected AdActionListener listener;

	public AdView(AdContext adContext, AdItem adItem) {
		// Built on the host's context, so adContext.context must be set before any view is made.
		super(adContext.context);
		this.adContext = adContext;
		this.adItem = adItem;
	}

	public AdItem getAdItem() {
		return adItem;
	}

	public void setListener(AdActionListener listener) {
		this.listener = listener;
	}

	/** Builds the content; called before the popup shows the view. */
	public abstract void prepare();

	public boolean isLoading() {
		return false;
	}

	/** The back key while shown; true when the view used it, false leaves it to the dialog. */
	public boolean handleBackKey() {
		return false;
	}
}
