/*
 * Click handler for the dialog's cancel button that calls onCancel on the owner's listener, and
 * does nothing when no listener is set.
 */
package com.fsn.cauly.offerwall;

import android.view.View;
import android.view.View.OnClickListener;

class CancelClickListener implements OnClickListener {
    final OfferDetailView owner;

    CancelClickListener(OfferDetailView owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        if(this.owner.listener != null) {
            this.owner.listener.onCancel();
        }

    }
}
