/*
 * Clears the controller's viewability visible flag on every state change unless keepActive is set;
 * both overloads apply that same rule and ignore any argument.
 */
package com.fsn.cauly.blackdragoncore.webbridge;

class VisibilityBridgeListener implements StateListener {

    final MraidBridgeController controller;

    VisibilityBridgeListener(MraidBridgeController mraidBridgeController) {
        this.controller = mraidBridgeController;
    }

    public void onStateChanged(boolean state) {
        // Reset visibility unless the controller asks to keep it
        if (!controller.keepActive) {
            controller.viewability.visible = false;
        }
    }

    /**
     * Same rule for notifications that carry no state value.
     */
    public void onStateChanged() {
        if (!controller.keepActive) {
            controller.viewability.visible = false;
        }
    }
}
