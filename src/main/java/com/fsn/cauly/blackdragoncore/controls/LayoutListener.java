/*
 * Receives LayoutNotifyView's layout passes and its detachment from the window.
 */
package com.fsn.cauly.blackdragoncore.controls;

public interface LayoutListener {

	void onDetached();
	void onLayout();

}
