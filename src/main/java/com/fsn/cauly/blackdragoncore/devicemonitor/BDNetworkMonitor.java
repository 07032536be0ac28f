/*
 * Listens for connectivity-change broadcasts and tells a NetworkListener the current network as
 * "offline", "cell", "wifi" or "unknown". startMonitoring registers the receiver once. Pause and
 * resume unregister and re-register it while keeping the registered flag, and stopMonitoring
 * pauses and then clears both flags. The two flags keep register and unregister calls paired, so
 * the receiver is never unregistered twice.
 */
package com.fsn.cauly.blackdragoncore.devicemonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class BDNetworkMonitor extends BroadcastReceiver {

	private Context context;
	private NetworkListener listener;
	private boolean registered;
	private boolean paused;

	public BDNetworkMonitor(Context context, NetworkListener listener) {
		this.context = context;

		this.listener = listener;
	}

	public boolean startMonitoring() {
		if (this.registered) {
			return false;
		}
		this.context.registerReceiver(this, new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE"));
		this.registered = true;
		return true;
	}

	public boolean stopMonitoring() {
		if (!this.registered) {
			return false;
		}
		// Pausing performs the only unregister call; if the monitor is already paused, the
		// receiver is already unregistered and the call is skipped.
		pauseMonitoring();
		this.registered = false;
		this.paused = false;
		return true;
	}

	public String getNetworkType() {
		String networkType = "unknown";
		ConnectivityManager cm = (ConnectivityManager) this.context.
				getSystemService(
						Context.CONNECTIVITY_SERVICE);

		// No active network counts as offline; a connected network other than mobile or wifi
		// keeps "unknown".
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();

		if (networkInfo == null) {
			networkType = "offline";
		} else {
			switch (networkInfo.getState()) {
			case UNKNOWN:
				networkType = "unknown";
				break;
			case DISCONNECTED:
				networkType = "offline";
				break;
			default:
				int type = networkInfo.getType();
				if (type == ConnectivityManager.TYPE_MOBILE) {
					networkType = "cell";
				} else if (type == ConnectivityManager.TYPE_WIFI) {
					networkType = "wifi";
				}

				break;
			}

		}

		return networkType;
	}

	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			// The active network is read again here rather than taken from the intent, so the
			// listener gets the state at the time of delivery.
			this.listener.onNetworkChanged(getNetworkType());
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
			// The flag is cleared before registering, matching the pause check, so a second pause
			// call will unregister this registration.
			this.paused = false;
			this.context.registerReceiver(this, new IntentFilter(
					"android.net.conn.CONNECTIVITY_CHANGE"));
		}
	}
}
