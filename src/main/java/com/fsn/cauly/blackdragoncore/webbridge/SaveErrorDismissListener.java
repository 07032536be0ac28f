/*
 * Button listener that cancels its dialog on any button press, holding a SaveFileClickListener
 * given by the caller.
 */
package com.fsn.cauly.blackdragoncore.webbridge;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class SaveErrorDismissListener implements OnClickListener {
    final SaveFileClickListener saveListener;

    SaveErrorDismissListener(final SaveFileClickListener saveListener) {
        this.saveListener = saveListener;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Cancel, not dismiss, so a cancel listener on the dialog fires too.
        dialog.cancel();
    }
}
