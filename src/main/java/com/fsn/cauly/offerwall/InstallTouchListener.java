/*
 * Swaps the install button between its pressed and normal backgrounds as a touch starts and ends.
 * Returning false lets the click handler still receive the touch.
 */
package com.fsn.cauly.offerwall;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class InstallTouchListener implements OnTouchListener {
    final OfferDetailView owner;

    InstallTouchListener(OfferDetailView owner) {
        this.owner = owner;
    }

    public boolean onTouch(View view, MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            view.setBackgroundDrawable(this.owner.btnPressedBackground);
        } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            view.setBackgroundDrawable(this.owner.btnRightBackground);
        }

        return false;
    }
}
