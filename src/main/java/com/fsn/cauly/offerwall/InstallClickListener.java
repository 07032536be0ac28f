/*
 * Install button click handler that passes the bound offer's id and action URL, read at click
 * time, to the owner's listener if one is set.
 */
package com.fsn.cauly.offerwall;

import android.view.View;
import android.view.View.OnClickListener;

class InstallClickListener implements OnClickListener {
    final OfferDetailView owner;

    InstallClickListener(OfferDetailView owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        if(this.owner.listener != null) {
            this.owner.listener.onInstall(this.owner.adItem.offerId, this.owner.adItem.actionUrl);
        }

    }
}
