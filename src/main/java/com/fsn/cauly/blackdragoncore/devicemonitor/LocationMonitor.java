/*
 * Drives LocationManager for one listener. start picks a provider and requests updates. pause
 * removes the updates and resume requests them again, both keeping the provider. stop clears
 * everything so that start can choose afresh. Updates arrive on the main looper and go straight to
 * the listener.
 */
package com.fsn.cauly.blackdragoncore.devicemonitor;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Reports location updates to the listener: from GPS with the fine location permission, else from
 * the network provider. provider is set while monitoring is started, paused or not.
 */
public class LocationMonitor implements android.location.LocationListener {
	private Context context;
	private LocationListener listener;
	private LocationManager locationManager;
	private String provider;
	private boolean paused;

	public LocationMonitor(Context context, LocationListener listener) {
		this.context = context;
		this.listener = listener;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean hasPermission() {
		return granted(Manifest.permission.ACCESS_FINE_LOCATION)
				|| granted(Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/**
	 * False without a permission, without an enabled provider or when the request fails.
	 */
	public boolean start() {
		// Already started, even if paused: this reports success without requesting again.
		if (this.provider != null) {
			return true;
		}
		if (!hasPermission() || this.locationManager == null) {
			return false;
		}
		// GPS is used only with the fine permission and GPS on; fine permission with GPS off still
		// falls back to network, and if network is off too, start fails.
		String provider = granted(Manifest.permission.ACCESS_FINE_LOCATION)
				&& this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		if (!this.locationManager.isProviderEnabled(provider) || !request(provider)) {
			return false;
		}
		this.provider = provider;
		return true;
	}

	public void stop() {
		pause();
		this.provider = null;
		this.paused = false;
	}

	public void pause() {
		if (this.provider != null && !this.paused) {
			// Removes this listener but keeps provider, so resume knows what to request.
			this.locationManager.removeUpdates(this);
			this.paused = true;
		}
	}

	public void resume() {
		if (this.provider != null && this.paused) {
			// If the new request fails the monitor stays paused, and a later resume tries again.
			this.paused = !request(this.provider);
		}
	}

	private boolean request(String provider) {
		try {
			// Updates come at most every 10 000 ms or every 10 m moved; the main looper makes the
			// callbacks run on the main thread.
			this.locationManager.requestLocationUpdates(provider, 10000L, 10.0F, this, Looper.getMainLooper());
			return true;
		} catch (RuntimeException e) {
			// A SecurityException or an unknown provider comes back as false.
			return false;
		}
	}

	private boolean granted(String permission) {
		return this.context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public void onLocationChanged(Location location) {
		this.listener.fireLocationChange(location);
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
