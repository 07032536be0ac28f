/*
 * Gives the cancel button a pressed look: pressing shows the owner's pressed skin, and the
 * listener restores the normal skin afterwards.
 */
package com.fsn.cauly.offerwall;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class CancelTouchListener implements OnTouchListener {
    final OfferDetailView owner;

    CancelTouchListener(OfferDetailView owner) {
        this.owner = owner;
    }

    /**
     * Returning false lets the click listener still receive the tap.
     */
    public boolean onTouch(View view, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            view.setBackgroundDrawable(this.owner.btnPressedBackground);
        } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Cancel is handled like up, so an aborted gesture does not leave the pressed skin
            // showing.
            view.setBackgroundDrawable(this.owner.btnLeftBackground);
        }

        return false;
    }
}
