/*
 * Drives the tutorial activity under Robolectric with an accelerometer and a magnetometer
 * registered in the shadow sensor manager before the activity is built. The test checks four
 * things in order: the pager holds five pages, the compass and bearing pointers on page 2 follow
 * injected sensor events, the finish button ends the activity, and back on a recreated activity
 * ends it too. Each ending must set RESULT_OK and send a setup-duration hit. assertSetupTimeSent
 * is the shared check and reads only the newest tracker hit, so it must run right after the action
 * that sends it.
 */
package com.Pelvadex.NPRStations.Setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.Pelvadex.NPRStations.Analytics.AnalyticsApplication;
import com.Pelvadex.NPRStations.Analytics.TrackerType;
import com.Pelvadex.NPRStations.CustomViews.PointerView;
import com.Pelvadex.NPRStations.R;
import com.Pelvadex.NPRStations.TestSupport;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The new-features tutorial. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
	@Test
	public void pagesShowLiveCompassAndFinishedOrBackSendsSetupTime() {
		ShadowSensorManager sensors = shadowOf((SensorManager) TestSupport.app().getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		// The sensors are added before buildActivity so that they already exist when the activity
		// asks the sensor manager for them.
		sensors.addSensor(accelerometer);
		sensors.addSensor(magnetometer);
		NewFeaturesActivity activity = Robolectric.buildActivity(NewFeaturesActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
		assertEquals(5, pager.getAdapter().getCount());

		pager.setCurrentItem(2);
		// Idling the main looper lets the pager's fragment transaction run, so the page's views
		// exist before findViewById looks for them.
		shadowOf(Looper.getMainLooper()).idle();
		PointerView compass = (PointerView) activity.findViewById(R.id.compass);
		PointerView bearing = (PointerView) activity.findViewById(R.id.bearing_pointer);
		// Before any sensor event arrives, the bearing pointer already points at 90 degrees.
		assertEquals(90f, bearing.getBearing(), 0f);
		// Lying flat with the magnetic field to the east: the device faces west (270 degrees).
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 0f, 9.81f}).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, new float[] {20f, 0f, -40f}).build());
		// The half-degree tolerance absorbs float rounding in the computed heading; both pointers
		// must agree on the same 270.
		assertEquals(270f, compass.getDeviceBearing(), 0.5f);
		assertEquals(270f, bearing.getDeviceBearing(), 0.5f);

		// Index 4 is the last of the five pages, the one holding the finished button.
		pager.setCurrentItem(4);
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.finished).performClick();
		assertSetupTimeSent(activity);

		// Recreated, as on a rotation, the framework makes the pages anew.
		NewFeaturesActivity back = Robolectric.buildActivity(NewFeaturesActivity.class).setup().recreate().get();
		// The first fragment after recreation must still be a FeaturePageFragment, which shows
		// that the restored pages are of the right type.
		assertTrue(back.getFragmentManager().getFragments().get(0) instanceof FeaturePageFragment);
		back.onBackPressed();
		assertSetupTimeSent(back);
	}

	private static void assertSetupTimeSent(NewFeaturesActivity activity) {
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		List<Map<String, String>> hits = ((AnalyticsApplication) activity.getApplication()).getTracker(TrackerType.APP_TRACKER).hits;
		// Only the last hit is read, so it must be the one sent by the finish click or back press
		// just before.
		Map<String, String> hit = hits.get(hits.size() - 1);
		assertEquals(activity.getString(R.string.cat_duration), hit.get("&ec"));
		assertEquals(activity.getString(R.string.action_setup), hit.get("&ea"));
		// The value only has to parse as a non-negative long, since the real duration depends on
		// the clock.
		assertTrue(Long.parseLong(hit.get("&ev")) >= 0);
	}
}
