/*
 * A package-private callback, so only classes in the webbridge package can implement or call it.
 */
package com.fsn.cauly.blackdragoncore.webbridge;

/**
 * Told by MraidBridgeController when its ad stops being seen: with a flag when the view's window
 * goes away, without one when the ad hides itself.
 */
interface StateListener {
    void onStateChanged(boolean state);

    void onStateChanged();
}
