package com.vellalia.talkingmoo;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener: a reading well above gravity counts as a shake.
 */
public class ShakeDetector implements SensorEventListener {
	/**
	 * A phone lying still reads 1 g; a shake reaches this many times gravity.
	 */
	private static final double SHAKE_THRESHOLD_GRAVITY = 2.5;

	private ShakeListener listener;

	public interface ShakeListener {
		void onShake();
	}

	public void setShakeListener(ShakeListener listener) {
		this.listener = listener;
	}

	/**
	 * Every reading above the threshold calls onShake, so one long shake can call it several
	 * times.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Dividing by standard gravity makes the vector length read in g. For example, (30, 5,
		// 9.81) m/s² gives about (3.06, 0.51, 1.0), a length of about 3.26 g, which is above 2.5.
		double gX = event.values[0] / SensorManager.GRAVITY_EARTH;
		double gY = event.values[1] / SensorManager.GRAVITY_EARTH;
		double gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
		// The listener is set after the sensor is registered, so early readings find none.
		if (listener != null && Math.sqrt(gX * gX + gY * gY + gZ * gZ) > SHAKE_THRESHOLD_GRAVITY) {
			listener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
