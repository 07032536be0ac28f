/*
 * Delayed task that returns the strip to its resting place: a top ad slides back up out of view,
 * and a bottom ad slides down to its handle. It does nothing if the context is gone or the ad view
 * is no longer in the content layout.
 */
package com.fsn.cauly.offerwall;

import android.app.Activity;
import android.widget.FrameLayout;

class ToastAdLayoutChecker implements Runnable {

    final ToastAd toastAd;
    ToastAdLayoutChecker(ToastAd toastAd) {
        this.toastAd = toastAd;
    }
    @Override
    public void run() {
        Activity activity = toastAd.adContext == null ? null : (Activity)toastAd.adContext.context;
        if(toastAd.adContext == null || toastAd.adContext.context == null || activity == null) return;
        FrameLayout topLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if(topLayout == null) topLayout = toastAd.getRootView().findViewById(android.R.id.content);
        // Only a strip in the opposite state is moved, so an ad already at rest is left alone.
        if(topLayout != null && topLayout.findViewById(toastAd.AD_VIEW_ID) != null) {
            if(toastAd.topPosition) {
                if(!toastAd.expanded) {
                    toastAd.slideUp();
                }
            } else {
                if(toastAd.expanded) {
                    toastAd.slideDown();
                }
            }
        }
    }

}
