/*
 * Alert button handler that does nothing when clicked.
 */
package com.fsn.cauly.closeview;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

	public void onClick(DialogInterface dialog, int which) {

	}

}
