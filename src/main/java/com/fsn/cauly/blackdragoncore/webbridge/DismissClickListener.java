/*
 * Dialog button listener that cancels its dialog whichever button is pressed; it also keeps the
 * bridge controller it was given.
 */
package com.fsn.cauly.blackdragoncore.webbridge;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class DismissClickListener implements OnClickListener {
    final MraidBridgeController controller;

    DismissClickListener(final MraidBridgeController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Cancel rather than dismiss, so any cancel listener set on the dialog also runs.
        dialog.cancel();
    }
}
