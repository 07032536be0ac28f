/*
 * On click, fetches the view's listener through takeListener(false) and calls onReady when one is
 * returned.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.view.View;

class MraClickListener implements View.OnClickListener {
	
	final BDMRAView view;
	MraClickListener(BDMRAView view) {
		this.view = view;
	}
	public void onClick(View v) {
		
		BDMRAViewListener listener = view.takeListener(false);
		if( listener != null ) listener.onReady();

	}
}
