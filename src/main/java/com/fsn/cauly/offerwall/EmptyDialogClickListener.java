/*
 * Dialog button listener that does nothing, so showErrorAlert's OK button only closes the alert.
 */
package com.fsn.cauly.offerwall;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class EmptyDialogClickListener implements OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {}
}
