/*
 * VideoPlayer calls onOpen on each play, and onDismiss only when it leaves a parent.
 */
package com.fsn.cauly.blackdragoncore.controls;

/**
 * Told when a VideoPlayer's overlay opens and when it is done.
 */
public interface OverlayListener {
    void onOpen();

    void onDismiss();
}
