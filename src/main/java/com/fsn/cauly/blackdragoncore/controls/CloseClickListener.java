/*
 * Click listener that calls close(true) on its BDMRAView whenever the attached view is clicked.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final BDMRAView view;

	CloseClickListener(final BDMRAView view) {
		this.view = view;
	}

	@Override
	public void onClick(final View view) {
		this.view.close(true);
	}
}
