/*
 * Saves the file at the stored path through the controller when a dialog button is pressed; if
 * saving throws an IOException, shows an error alert whose OK button is handled by a listener
 * built from this instance.
 */
package com.fsn.cauly.blackdragoncore.webbridge;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import java.io.IOException;

/**
 * Dialog button handler that asks the controller to save the stored content.
 */
class SaveFileClickListener implements OnClickListener {
    final MraidBridgeController controller;
    final String path;

    SaveFileClickListener(final MraidBridgeController controller, final String path) {
        this.controller = controller;
        this.path = path;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        try {
            // Only IOException is caught here, so any other exception escapes onClick.
            controller.saveFile(this.path);
        } catch (final IOException e) {
            // The error alert uses the controller's context.
            AlertDialog.Builder builder = new AlertDialog.Builder(controller.context);
            builder.setMessage("File Saving Failed.").setPositiveButton("OK", new SaveErrorDismissListener(this)).create().show();
        }
    }
}
