/*
 * Callbacks for compass azimuth in degrees, raw accelerometer readings and detected shakes.
 */
package com.fsn.cauly.blackdragoncore.devicemonitor;

public abstract interface SensorMonitorListener {
	public abstract void onAzimuthChanged(int azimuth);

	public abstract void onAccelerationChanged(float[] values);

	public abstract void onShake();
}
