/*
 * RewardDialog reports OK clicks and window detachment through these callbacks.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.app.Dialog;

public interface DialogListener {

	void onOkClicked(Dialog dialog);

	void onDialogDetached(Dialog dialog);

}
