/*
 * Feeds shadow accelerometer and magnetometer events to the main list and to CompassSensor
 * directly, then checks the resulting angles. Together, lieFlat and face describe a phone lying
 * face up with its top pointing to a given heading, and the tests always send gravity first.
 */
package com.Pelvadex.NPRStations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ListView;

import com.Pelvadex.NPRStations.CustomViews.CompassPointer;
import com.Pelvadex.NPRStations.CustomViews.PointerView;
import com.Pelvadex.NPRStations.CustomViews.TeardropPointer;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Accelerometer and magnetometer readings turn the compass dial and the rows' pointers. */
@RunWith(RobolectricTestRunner.class)
public class CompassTest {
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
	/**
	 * Registered before each test, so activities created afterwards find both sensors.
	 */
	private ShadowSensorManager sensors;

	@Before
	public void installSensors() {
		sensors = shadowOf((SensorManager) TestSupport.app().getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		sensors.addSensor(magnetometer);
	}

	private void lieFlat() {
		// Gravity lies only along z, so the screen faces up and is level.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0f, 0f, 9.81f }).build());
	}

	/** Turns a phone lying flat so that its top points to the heading, in compass degrees. */
	private void face(double heading) {
		double h = Math.toRadians(heading);
		// A 20-unit horizontal field turned with the heading, plus a fixed vertical part of -40.
		// At 90° the field is (-20, 0, -40).
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer,
				new float[] { (float) (-20 * Math.sin(h)), (float) (20 * Math.cos(h)), -40f }).build());
	}

	@Test
	public void sensorsTurnDialAndRowPointers() throws Exception {
		StationListActivity activity = MainMenuTest.start(true);
		ListView list = activity.stationListFragment.getListView();

		lieFlat();
		face(90);

		PointerView dial = (PointerView) activity.findViewById(R.id.compass);
		// Facing east gives a device bearing of 90. With the dial's bearing plus offset at 0,
		// rotation folds -90 to 270.
		assertEquals("facing east, the dial turns north to the left", 270f, rotation(dial), 0.5f);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Every row pointer holds the same device heading as the dial.
			assertEquals(90f, ((PointerView) list.getChildAt(i).findViewById(R.id.bearing)).getDeviceBearing(), 0.5f);
		}

		// Turned past south and held there, the heading settles at 200 on the dial and in the rows.
		for (int i = 0; i < 400; i++) face(200);
		// In the same way, -200 folds to 160.
		assertEquals(160f, rotation(dial), 0.5f);
		assertEquals(200f, ((PointerView) list.getChildAt(0).findViewById(R.id.bearing)).getDeviceBearing(), 0.5f);
	}

	/** A dial laid out anew keeps its pointer on its centre; a row pointer keeps the teardrop of its own size. */
	@Test
	public void pointersFollowTheirOwnSize() throws Exception {
		CompassPointer dial = new CompassPointer(TestSupport.app());
		dial.layout(0, 0, 200, 200);
		// Laid out again at 400 wide, the dial's centre moves to x 200, and the pointer path must
		// follow it.
		dial.layout(0, 0, 400, 200);
		assertEquals(200f, bounds(dial, CompassPointer.class, "pointerPath").centerX(), 1f);

		TeardropPointer small = new TeardropPointer(TestSupport.app());
		small.layout(0, 0, 60, 60);
		// A larger pointer laid out afterwards must not change the small one's path, which has to
		// stay narrower than 60.
		new TeardropPointer(TestSupport.app()).layout(0, 0, 300, 300);
		assertTrue(bounds(small, TeardropPointer.class, "teardropPath").width() < 60f);
	}

	private static RectF bounds(PointerView view, Class<?> type, String path) throws Exception {
		// The paths are private fields, so they are read by reflection.
		Field field = type.getDeclaredField(path);
		field.setAccessible(true);
		RectF bounds = new RectF();
		((Path) field.get(view)).computeBounds(bounds, true);
		return bounds;
	}

	/** The angle that PointerView.draw turns the pointer by, in compass degrees. */
	private static float rotation(PointerView pointer) {
		// Java's % keeps the sign, so 360 is added and % taken again. For example, -90 stays -90,
		// becomes 270, then stays 270.
		return ((pointer.getBearing() - pointer.getDeviceBearing() + pointer.getOffset()) % 360f + 360f) % 360f;
	}

	@Test
	public void azimuthIsSmoothedAndNormalized() {
		float[] azimuth = new float[1];
		// Normalized mode reports compass degrees from 0 to 360, and smoothing blends each reading
		// with the earlier ones.
		CompassSensor compass = new CompassSensorBuilder(TestSupport.app()).setMode(CompassSensor.AZ_NORMALIZED)
				.addMode(CompassSensor.AZ_SMOOTHING).setListener((a, p, r) -> azimuth[0] = a).build();
		compass.start();
		lieFlat();
		face(270);
		assertEquals("west is 270, not -90", 270f, azimuth[0], 0.5f);
		face(0);
		// Smoothing blends 270 with north taken as 360, giving 315. A plain mean of 270 and 0
		// would give 135.
		assertEquals("north blended with west", 315f, azimuth[0], 0.5f);
		compass.stop();

		// Without normalization the azimuth stays in radians; 170° and 190° (-170°) average to south, not north.
		CompassSensor raw = new CompassSensorBuilder(TestSupport.app()).setListener((a, p, r) -> azimuth[0] = a).build();
		raw.start();
		lieFlat();
		face(170);
		face(190);
		// Either +π or -π stands for south, so only the magnitude is compared.
		assertEquals(Math.PI, Math.abs(azimuth[0]), 0.01);
		raw.stop();
	}
}
