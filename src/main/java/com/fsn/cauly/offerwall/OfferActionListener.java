/*
 * Callbacks through which the offer dialog reports cancel and install taps.
 */
package com.fsn.cauly.offerwall;

public interface OfferActionListener {
    void onCancel();

    void onInstall(int offerId, String actionUrl);
}
