/*
 * View that forwards its own layout passes and its detachment from the window to an optional
 * LayoutListener, each after the base implementation has run. A null listener disables both
 * callbacks.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.content.Context;
import android.view.View;

public class LayoutNotifyView extends View {

	LayoutListener listener;
	public LayoutNotifyView(Context context,LayoutListener listener) {
		
		super(context);
		
		this.listener = listener;
		
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		
		super.onLayout(changed, left, top, right, bottom);
		
		if( listener != null ) listener.onLayout();
		
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		if( listener != null ) listener.onDetached();
		
	}

	
}
