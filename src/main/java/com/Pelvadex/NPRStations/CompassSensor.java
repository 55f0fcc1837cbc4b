package com.Pelvadex.NPRStations;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Turns accelerometer and magnetic readings into azimuth, pitch and roll, optionally smoothed over
 * the last ten readings.
 */
public class CompassSensor implements SensorEventListener {
	
	/**
	 * Shared by all instances and taken from the first context passed to initialize.
	 */
	private static SensorManager sensorManager;
	private float[][] smoothingHistory;
	private float[] gravity;
	private float[] geomagnetic;
	private float[] rotationMatrix;
	private float[] inclinationMatrix;
	private float[] orientation;
	private int mode;
	OrientationListener listener;
	/**
	 * SMOOTHING and AZ_SMOOTHING are the same bit, so the builder's default mode already smooths.
	 */
	public static final int SMOOTHING = 2;
	public static final int AZ_SMOOTHING = 2;
	public static final int AZ_NORMALIZED = 1;
	
	/**
	 * Converts an angle in radians to compass degrees in the range [0, 360)
	 * 
	 * @param radians Angle in radians
	 * @return angle in degrees
	 */
	private static float toCompassDegrees(float radians) {
		// mod on a negative number will still yield a negative
		return ((float)Math.toDegrees(radians) + 360.0f) % 360.0f;
	}
	
	/**
	 * Blends two angles using the weights (itemCount - 1) / itemCount
	 * for value and 1 / itemCount for average
	 * 
	 * @param value Angle in radians
	 * @param average Angle in radians
	 * @param itemCount number of angles in the smoothing series so far
	 * @return blended angle in radians
	 */
	private static float smoothAngle(float value, float average, int itemCount) {
		// bring the older angle within PI of the newer one, so the blend takes the short way round
		if(Float.compare(Math.abs(value - average), (float)Math.PI) > 0) average += Float.compare(average, value) < 0 ? 2 * (float)Math.PI : -2 * (float)Math.PI;
		// weighted average of the two angles
		float newAverage = (itemCount - 1) * value / itemCount + average / itemCount;
		// bring the result back into -PI..PI
		if(Float.compare(Math.abs(newAverage), (float)Math.PI) > 0) newAverage += Float.compare(newAverage, 0.0f) < 0 ? 2 * (float)Math.PI : -2 * (float)Math.PI;
		return newAverage;
	}
	
	/**
	 * Smooths an angle in radians against a history of earlier angles
	 *  
	 * @param theta Angle to smooth in radians
	 * @param items Optional array of earlier angles; NaN entries are skipped
	 * @return smoothed angle in radians
	 */
	private static float averageAngle(float theta, float[] items) {
		// The new angle counts as item one. Each known history entry is blended in as a running
		// mean: 0.2 with 0.4 at itemCount 2 gives 0.3.
		int itemCount = 1;
		float average = theta;
		if(items != null) {
			for(int i = 0; i < items.length; ++i) {
				if(Float.compare(items[i], Float.NaN) != 0) { // ignore empty history entries
					++itemCount;
					average = smoothAngle(average, items[i], itemCount);
				}
			}
			return average;
		}
		return average;
	}

	/**
	 * start and stop use the static sensorManager set here, so initialize must run first.
	 */
	void initialize(Context context, int mode) {
		if(sensorManager == null) sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		rotationMatrix = new float[9];
		inclinationMatrix = new float[9];
		orientation = new float[3];
		// Without smoothing the three rows stay null, and averageAngle and pushHistory skip null
		// arrays.
		smoothingHistory = new float[3][];
		if(CompassSensor.hasFlag(mode, CompassSensor.AZ_SMOOTHING)) {
			smoothingHistory[0] = new float[10];
			smoothingHistory[1] = new float[10];
			smoothingHistory[2] = new float[10];
			for(int i = 0; i < smoothingHistory[0].length; ++i) {
				// NaN marks empty slots, so early readings are averaged over fewer entries.
				smoothingHistory[0][i] = Float.NaN;
				smoothingHistory[1][i] = Float.NaN;
				smoothingHistory[2][i] = Float.NaN;
			}
		}
		
		this.mode = mode;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			gravity = event.values;
		}
		else if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			geomagnetic = event.values;
		}
		
		// Nothing is reported until both sensors have delivered at least once.
		if(gravity != null && geomagnetic != null) {
			boolean success = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravity, geomagnetic);
			if(success) {
				SensorManager.getOrientation(rotationMatrix, orientation);
				if(isSmoothingEnabled()) {
					orientation[0] = averageAngle(orientation[0], smoothingHistory[0]);
					orientation[1] = averageAngle(orientation[1], smoothingHistory[1]);
					orientation[2] = averageAngle(orientation[2], smoothingHistory[2]);
				}
				// The listener gets the smoothed values before they enter the history.
				if(listener != null) listener.onOrientationChanged(getAzimuth(), getPitch(), getRoll());
				if(isSmoothingEnabled()) {
					// The history keeps smoothed angles, so each reading is blended with earlier
					// smoothed results.
					pushHistory(orientation[0], smoothingHistory[0]);
					pushHistory(orientation[1], smoothingHistory[1]);
					pushHistory(orientation[2], smoothingHistory[2]);
				}
			}
		}
	}
	
	/**
	 * Shifts the history back by one element and stores the value at the front
	 * 
	 * @param v value to place in array
	 * @param history array to place value in 
	 */
	private static void pushHistory(float v, float[] history) {
		if(history != null) {
			// Walking from the back copies each entry before it is overwritten; the oldest value
			// falls off the end.
			for(int i = history.length - 1; i >= 0; --i) {
				if(i == 0) {
					history[0] = v;
				}
				else {
					history[i] = history[i - 1];
				}
			}
		}
	}

	private static boolean hasFlag(int mask, int flag) {
		return (mask & flag) == flag;
	}
	
	public void start() {
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor geomagneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// exit immediately if necessary sensors are unavailable
		if(accelerometer == null || geomagneticSensor == null) return;
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(this, geomagneticSensor, SensorManager.SENSOR_DELAY_UI);	
	}
	public void stop() {
		sensorManager.unregisterListener(this);
	}
	/**
	 * Do we report azimuth as compass degrees in the range [0, 360)?
	 * @return true if so, false otherwise
	 */
	public boolean isAzimuthNormalized() {
		return hasFlag(mode, AZ_NORMALIZED);
	}
	/**
	 * Are we smoothing estimates?
	 * @return true if using the smoothing history, false otherwise
	 */
	public boolean isSmoothingEnabled() {
		return hasFlag(mode, AZ_SMOOTHING);
	}
	/**
	 * Get the azimuth with the configured smoothing and normalization.
	 * 
	 * @return the azimuth in degrees if normalized, in radians otherwise
	 */
	public float getAzimuth() {
		return isAzimuthNormalized() ? toCompassDegrees(orientation[0]) : orientation[0];
	}
	/**
	 * Get the pitch rotation in radians 
	 * 
	 * @return pitch rotation in radians
	 */
	public float getPitch() {
		return orientation[1];
	}
	/**
	 * @return roll rotation in radians
	 */
	public float getRoll() {
		return orientation[2];
	}
}
