/*
 * Reports screen rotation in degrees (0, 90, 180 or 270) to an OrientationListener, using
 * configuration-change broadcasts. The constructor records the starting rotation, so the listener
 * hears only about actual changes from that value. Start, pause, resume and stop track registered
 * and paused flags, so the receiver is registered and unregistered in pairs.
 */
package com.fsn.cauly.blackdragoncore.devicemonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class BDOrientationMonitor extends BroadcastReceiver {

	private Context context;
	private int orientation;
	private OrientationListener listener;
	private boolean registered;
	private boolean paused;

	public BDOrientationMonitor(Context context, OrientationListener listener) {
		this.context = context;

		this.orientation = getOrientation();

		this.listener = listener;

		this.registered = false;
	}

	public boolean startMonitoring() {
		if (this.registered) {
			return false;
		}
		this.context.registerReceiver(this, new IntentFilter(
				"android.intent.action.CONFIGURATION_CHANGED"));

		this.registered = true;
		return true;
	}

	public boolean stopMonitoring() {
		if (!this.registered) {
			return false;
		}
		pauseMonitoring();

		this.registered = false;
		this.paused = false;
		return true;
	}

	public int getOrientation() {
		int result = 0;
		WindowManager wm = (WindowManager) this.context.
				getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// This returns one of the Surface rotation constants; any other value leaves result at 0.
		int rotation = display.getOrientation();

		switch (rotation) {
		case Surface.ROTATION_0:
			result = 0;
			break;
		case Surface.ROTATION_90:
			result = 90;
			break;
		case Surface.ROTATION_180:
			result = 180;
			break;
		case Surface.ROTATION_270:
			result = 270;
		}

		return result;
	}

	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				"android.intent.action.CONFIGURATION_CHANGED")) {
			int newOrientation = getOrientation();

			// Configuration broadcasts also arrive for changes other than rotation, and this
			// comparison drops those.
			if (newOrientation != this.orientation) {
				this.orientation = newOrientation;

				this.listener.onOrientationChanged(this.orientation);
			}
		}
	}

	public void pauseMonitoring() {
		if (this.registered && !this.paused) {
			this.context.unregisterReceiver(this);
			this.paused = true;
		}
	}

	public void resumeMonitoring() {
		if (this.registered && this.paused) {
			this.paused = false;
			this.context.registerReceiver(this, new IntentFilter(
					"android.intent.action.CONFIGURATION_CHANGED"));
		}
	}
}
