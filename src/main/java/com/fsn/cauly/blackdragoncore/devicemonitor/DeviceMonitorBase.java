/*
 * Base state for a device monitor: enabled and running flags that both start false. stop clears
 * running and reports whether it was set, and pause and resume do nothing.
 */
package com.fsn.cauly.blackdragoncore.devicemonitor;

import android.content.Context;

public class DeviceMonitorBase {
	private Context context;
	private boolean enabled;
	private boolean running;

	public DeviceMonitorBase(Context context) {
		this.enabled = false;
		this.running = false;
		this.context = context;
	}

	public boolean isRunning() {
		return this.running;
	}

	public boolean stop() {
		if (!this.running) {
			return false;
		}
		this.running = false;
		return true;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public void pause() {
	}

	public void resume() {
	}
}
