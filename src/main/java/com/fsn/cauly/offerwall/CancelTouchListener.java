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
     * Action 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL. Returning false lets the
     * click listener still receive the tap.
     */
    public boolean onTouch(View view, MotionEvent event) {
        if(event.getAction() == 0) {
            view.setBackgroundDrawable(this.owner.btnPressedBackground);
        } else if(event.getAction() == 1 || event.getAction() == 3) {
            view.setBackgroundDrawable(this.owner.btnLeftBackground);
        }

        return false;
    }
}
