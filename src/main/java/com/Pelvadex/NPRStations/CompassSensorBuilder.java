/*
 * Collects a context, a mode bit mask and an optional listener, and build creates and initializes
 * a CompassSensor from them. The mode starts as SMOOTHING. setMode replaces it, while addMode ORs
 * further flags into it.
 */
package com.Pelvadex.NPRStations;

import android.content.Context;

public class CompassSensorBuilder {
	private int mode;
	private OrientationListener listener;
	private Context context;
	
	public CompassSensorBuilder(Context context) {
		this.context = context;
		this.mode = CompassSensor.SMOOTHING;
	}
	
	public CompassSensor build() {
		CompassSensor sensor = new CompassSensor();
		sensor.initialize(context, mode);
		sensor.listener = this.listener;
		return sensor;
	}
	public CompassSensorBuilder setMode(int mode) {
		this.mode = mode;
		return this;
	}
	public CompassSensorBuilder setListener(OrientationListener listener) {
		this.listener = listener;
		return this;
	}
	public CompassSensorBuilder addMode(int mode) {
		this.mode |= mode;
		return this;
	}
}
