/*
 * LocationMonitor calls this with each update, unchanged, on the main thread.
 */
package com.fsn.cauly.blackdragoncore.devicemonitor;

import android.location.Location;

/**
 * Receives the device location from a LocationMonitor.
 */
public interface LocationListener {
	public abstract void fireLocationChange(Location location);
}
