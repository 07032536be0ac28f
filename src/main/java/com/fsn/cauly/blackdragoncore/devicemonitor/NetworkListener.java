/*
 * Callback that receives the network type string after each connectivity broadcast.
 */
package com.fsn.cauly.blackdragoncore.devicemonitor;

public abstract interface NetworkListener {
	public abstract void onNetworkChanged(String networkType);
}
