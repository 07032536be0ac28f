/*
 * Shares one accelerometer registration among three users: compass orientation, raw acceleration
 * and shake detection. Orientation also holds a magnetic field registration. Results go to a
 * SensorMonitorListener. accelerometerRegistered records the actual registration, while
 * orientationRegistered, accelerometerRequested and shakeDetectionEnabled record who needs it, and
 * each stop method drops the accelerometer only when no other user remains. Shake detection moves
 * the accelerometer to the faster game rate and puts it back to the normal rate when stopped.
 */
package com.fsn.cauly.blackdragoncore.devicemonitor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class OrientationSensorMonitor implements SensorEventListener {
	private SensorManager sensorManager;
	private Sensor magneticSensor;
	private Sensor accelerometer;
	/**
	 * True while this listener is actually registered for the accelerometer, whichever user asked
	 * for it.
	 */
	private boolean accelerometerRegistered;
	private boolean orientationRegistered;
	private boolean accelerometerRequested;
	private boolean shakeDetectionEnabled;
	private float[] geomagneticValues;
	/**
	 * Set when a reading arrives and cleared once an azimuth is computed, so each azimuth uses a
	 * fresh reading from both sensors.
	 */
	private boolean hasGeomagneticValues;
	private float[] accelerometerValues;
	/**
	 * The previous accelerometer reading, compared with the current one to estimate shake speed.
	 */
	private float[] lastAccelerometerValues;
	private boolean hasAccelerometerValues;
	private float[] orientationAngles;
	/**
	 * A reused buffer passed to onAccelerationChanged; its contents are overwritten on every
	 * accelerometer event.
	 */
	private float[] accelerationSnapshot;
	private Context context;
	private SensorMonitorListener listener;
	/**
	 * Starts at zero, so the first shake sample measures a gap equal to the whole clock value and
	 * gives a speed near zero.
	 */
	private long lastSampleTime;
	private long lastShakeTime;
	private long lastShakeFireTime;
	private int shakeCount;

	public OrientationSensorMonitor(Context context, SensorMonitorListener listener) {
		this.accelerometerRegistered = false;
		this.orientationRegistered = false;
		this.accelerometerRequested = false;
		this.shakeDetectionEnabled = false;
		this.geomagneticValues = new float[] { 0.0F, 0.0F, 0.0F };
		this.hasGeomagneticValues = false;
		this.accelerometerValues = new float[] { 0.0F, 0.0F, 0.0F };
		this.lastAccelerometerValues = new float[] { 0.0F, 0.0F, 0.0F };
		this.hasAccelerometerValues = false;

		this.context = context;
		this.listener = listener;
		this.sensorManager = (SensorManager) this.context.
				getSystemService(Context.SENSOR_SERVICE);

		if (this.sensorManager != null) {
			// When the magnetic field sensor or the accelerometer is absent, its field stays
			// null.
			List<Sensor> sensors = this.sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
			if (sensors.size() > 0) {
				this.magneticSensor = sensors.get(0);
			}

			sensors = this.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
			if (sensors.size() > 0) {
				this.accelerometer = sensors.get(0);
			}
		}

		this.orientationAngles = new float[3];
		this.orientationAngles[2] = (this.orientationAngles[1] = this.orientationAngles[0] = 0.0F);

		this.accelerationSnapshot = new float[3];
		this.accelerationSnapshot[2] = (this.accelerationSnapshot[1] = this.accelerationSnapshot[0] = 0.0F);
	}

	public boolean startOrientation() {
		// Orientation needs both sensors. The magnetic sensor is registered first, and then the
		// accelerometer unless another user already holds it. If the accelerometer cannot be
		// registered, the magnetic registration is undone.
		if ((!this.orientationRegistered) &&
				(this.sensorManager != null) &&
				(this.sensorManager.registerListener(this,
						this.magneticSensor, SensorManager.SENSOR_DELAY_NORMAL))) {
			if (this.accelerometerRegistered) {
				this.orientationRegistered = true;
				return true;
			}

			if (this.sensorManager.registerListener(this,
					this.accelerometer, SensorManager.SENSOR_DELAY_NORMAL)) {
				this.accelerometerRegistered = true;
				this.orientationRegistered = true;
				return true;
			}

			this.sensorManager.unregisterListener(this,
					this.magneticSensor);
		}

		return false;
	}

	public boolean stopOrientation() {
		if (this.orientationRegistered) {
			if (this.sensorManager != null) {
				this.sensorManager.unregisterListener(this,
						this.magneticSensor);

				this.orientationRegistered = false;

				// The accelerometer stays registered while raw acceleration or shake detection
				// still uses it.
				if ((!this.accelerometerRequested) &&
						(!this.shakeDetectionEnabled)) {
					this.sensorManager.unregisterListener(this,
							this.accelerometer);

					this.accelerometerRegistered = false;
				}

				return true;
			}
		}

		return false;
	}

	public boolean startAccelerometer() {
		if ((this.accelerometerRequested) ||
				(this.sensorManager == null)) {
			return false;
		}
		// The sensor is registered only if no other user holds it already; otherwise the request
		// is just recorded.
		if ((!this.accelerometerRegistered) &&
				(!this.sensorManager.registerListener(this,
						this.accelerometer, SensorManager.SENSOR_DELAY_NORMAL))) {
			return false;
		}
		this.accelerometerRegistered = true;
		this.accelerometerRequested = true;

		return true;
	}

	public boolean stopAccelerometer() {
		if ((this.accelerometerRequested) &&
				(this.sensorManager != null)) {
			// Orientation or shake detection may still rely on the accelerometer, so only the
			// request flag is dropped in that case.
			if ((!this.shakeDetectionEnabled) && (!this.orientationRegistered)) {
				this.sensorManager.unregisterListener(this,
						this.accelerometer);

				this.accelerometerRegistered = false;
			}
			this.accelerometerRequested = false;
			return true;
		}

		return false;
	}

	public boolean startShakeDetection() {
		if ((!this.shakeDetectionEnabled) && (this.sensorManager != null)) {
			// Any existing accelerometer registration is replaced by one at the faster game rate used
			// for shake sampling.
			if (this.accelerometerRegistered) {
				this.sensorManager.unregisterListener(this,
						this.accelerometer);
			}

			if (this.sensorManager.registerListener(this,
					this.accelerometer, SensorManager.SENSOR_DELAY_GAME)) {
				this.accelerometerRegistered = true;
				this.shakeDetectionEnabled = true;
				return true;
			}
			// The earlier registration was already removed above, so both the registration and the
			// raw-acceleration request are cleared.
			this.accelerometerRequested = (this.accelerometerRegistered =
					false);
		}

		return false;
	}

	public boolean stopShakeDetection() {
		if ((this.shakeDetectionEnabled) && (this.sensorManager != null)) {
			// Drops the fast registration; if raw acceleration or orientation still needs it, it
			// returns to the normal rate, and the request is cleared if that fails.
			this.sensorManager.unregisterListener(this,
					this.accelerometer);
			this.accelerometerRegistered = (this.accelerometerRequested || this.orientationRegistered);
			if ((this.accelerometerRegistered) &&
					(!this.sensorManager.registerListener(this,
							this.accelerometer, SensorManager.SENSOR_DELAY_NORMAL))) {
				this.accelerometerRequested = false;
				this.accelerometerRegistered = false;
			}

			this.shakeDetectionEnabled = false;

			return true;
		}

		return false;
	}

	public void stopAll() {
		if ((this.sensorManager == null) ||
				((this.accelerometerRegistered == false) &&
				(this.orientationRegistered == false))) {
			return;
		}

		// Unregisters every sensor in one call but leaves all flags set, so a later resume
		// registers them again.
		this.sensorManager.unregisterListener(this);
	}

	public int getAzimuth() {
		if (!this.orientationRegistered) {
			return -1;
		}

		// radians to degrees
		int azimuth = (int) (this.orientationAngles[0] * 57.29577951308232);

		// The cast truncates toward zero; for example, -1.0 rad gives -57, which this loop raises
		// to 303.
		while (azimuth < 0) {
			azimuth += 360;
		}

		while (azimuth >= 360) {
			azimuth -= 360;
		}

		return azimuth;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_MAGNETIC_FIELD:
			// Readings are cloned because the framework may reuse the event's values array.
			this.geomagneticValues =
					event.values.clone();

			this.hasGeomagneticValues = true;
			break;
		case Sensor.TYPE_ACCELEROMETER:
			// The old array is kept as the previous reading before the new clone replaces it;
			// these two readings feed the shake speed.
			this.lastAccelerometerValues = this.accelerometerValues;
			this.accelerometerValues =
					event.values.clone();

			this.hasAccelerometerValues = true;
		}

		long gap;
		if ((this.orientationRegistered) && (this.hasGeomagneticValues) &&
				(this.hasAccelerometerValues)) {
			// Clearing both flags makes the next azimuth wait for a new reading from each sensor.
			this.hasGeomagneticValues = false;
			this.hasAccelerometerValues = false;

			float[] R = new float[9];
			float[] I = new float[9];

			SensorManager.getRotationMatrix(R, I, this.accelerometerValues,
					this.geomagneticValues);

			SensorManager.getOrientation(R, this.orientationAngles);

			if (this.listener != null) {
				this.listener.onAzimuthChanged(getAzimuth());
			}
		}

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			long curTime = System.currentTimeMillis();

			if (this.accelerometerRequested) {
				this.accelerationSnapshot[0] = this.accelerometerValues[0];
				this.accelerationSnapshot[1] = this.accelerometerValues[1];
				this.accelerationSnapshot[2] = this.accelerometerValues[2];

				if (this.listener != null) {
					this.listener.onAccelerationChanged(this.accelerationSnapshot);
				}

			}

			if (this.shakeDetectionEnabled) {
				// reset the shake count after two seconds without movement
				if (curTime - this.lastShakeTime > 2000L) {
					this.shakeCount = 0;
				}

				// Samples are taken at most every 100 ms. Speed is the change in the summed axes
				// divided by the elapsed gap and multiplied by 10000. For example, a change of 6
				// over 110 ms gives about 545, which is above 500.
				if (curTime - this.lastSampleTime > 100L) {
					gap = curTime - this.lastSampleTime;
					float speed = Math.abs(
							this.accelerometerValues[0] +
							this.accelerometerValues[1] +
							this.accelerometerValues[2] -
							this.lastAccelerometerValues[0] -
							this.lastAccelerometerValues[1] -
							this.lastAccelerometerValues[2]) /
							(float) gap * 10000.0F;

					if (speed > 500.0F) {
						this.shakeCount += 1;
						// A shake fires on the second fast sample, as long as no more than two
						// seconds pass between fast samples, and at most once per 100 ms; firing
						// resets the count.
						if ((this.shakeCount >= 2) &&
								(curTime - this.lastShakeFireTime > 100L)) {
							this.lastShakeFireTime = curTime;
							this.shakeCount = 0;

							if (this.listener != null) {
								this.listener.onShake();
							}
						}

						this.lastShakeTime = curTime;
					}

					this.lastSampleTime = curTime;
				}
			}
		}
	}

	public void pause() {
		// Sensors are unregistered but every flag is kept, so resume restores the same
		// registrations and rates.
		if (this.sensorManager != null) {
			if (this.orientationRegistered) {
				this.sensorManager.unregisterListener(this,
						this.magneticSensor);
			}

			if (this.accelerometerRegistered) {
				this.sensorManager.unregisterListener(this,
						this.accelerometer);
			}
		}
	}

	public void resume() {
		if (this.sensorManager != null) {
			if (this.orientationRegistered) {
				this.sensorManager.registerListener(this,
						this.magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}

			if (this.accelerometerRegistered) {
				// Shake detection needs the game rate that startShakeDetection uses.
				if (this.shakeDetectionEnabled)
					this.sensorManager.registerListener(this,
							this.accelerometer, SensorManager.SENSOR_DELAY_GAME);
				else
					this.sensorManager.registerListener(this,
							this.accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}
}
