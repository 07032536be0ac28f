/*
 * Cancel listener that does nothing; cancelling still dismisses the dialog.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.content.DialogInterface;

final class EmptyCancelListener implements DialogInterface.OnCancelListener {
	@Override
	public void onCancel(DialogInterface dialog) {
	}
}
