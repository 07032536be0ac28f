/*
 * Callback that ListenerDialog invokes with itself when its window detaches.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.app.Dialog;

public interface DialogDismissListener {
	
	void onDialogDismissed(Dialog dialog);

}
