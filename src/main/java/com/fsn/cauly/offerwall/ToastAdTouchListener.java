/*
 * Toggles the strip's slide on each touch down of the handle, based on the last slide direction.
 */
package com.fsn.cauly.offerwall;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class ToastAdTouchListener implements OnTouchListener {

    final ToastAd toastAd;
    ToastAdTouchListener(ToastAd toastAd) {
        this.toastAd = toastAd;
    }
    public boolean onTouch(View v, MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (toastAd.expanded) {
                toastAd.slideDown();
            } else {
                toastAd.slideUp();
            }
        }
        // Returning false leaves the touch unconsumed by this listener.
        return false;
    }

}
