/*
 * Callback that receives the new screen rotation in degrees when it changes.
 */
package com.fsn.cauly.blackdragoncore.devicemonitor;

public abstract interface OrientationListener {
	public abstract void onOrientationChanged(int orientation);
}
