/*
 * Runs the launcher activity under Robolectric with StandInBillingStore bound and a location taken
 * from the lat, lon and ageMinutes system properties, then prints the station rows, the warning or
 * tip, and the toolbar menu, and saves a PNG of the screen. The store and the location are set up
 * before the activity is built, so it finds both when it starts. TestSupport.waitFor then pumps
 * the main looper until the loader has filled the list, and only after that are the views read.
 */
package com.Pelvadex.NPRStations;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Pelvadex.NPRStations.CustomViews.PointerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as a phone would: the launcher activity, the store installed
 * and a location fix from -Dlat / -Dlon. Prints the main screen and writes target/screenshots/main.png.
 * Run by the README's start command; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Application app = TestSupport.app();
		TestSupport.installStore();
		// ageMinutes is turned into milliseconds: 20 gives 1,200,000 ms, and
		// StationListActivityTest shows that a location that old brings up the stale-data warning.
		Location fix = TestSupport.fix(Double.parseDouble(System.getProperty("lat", "37.7749")),
				Double.parseDouble(System.getProperty("lon", "-122.4194")),
				Long.parseLong(System.getProperty("ageMinutes", "0")) * 60000L);
		TestSupport.giveFix(fix);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		StationListActivity activity = Robolectric.buildActivity(StationListActivity.class, launch).setup().get();
		ListView list = activity.stationListFragment.getListView();
		// The wait fails after 20 seconds if no rows ever arrive.
		TestSupport.waitFor(() -> list.getCount() > 0);
		System.out.println("Fix " + fix.getLatitude() + "," + fix.getLongitude());
		for (int i = 0; i < list.getCount(); i++) {
			// Passing null as the convertView builds a fresh row for every position, including
			// rows not laid out on screen.
			View row = list.getAdapter().getView(i, null, list);
			PointerView pointer = (PointerView) row.findViewById(R.id.bearing);
			// Distance times the conversion is cut to an int in the chosen unit;
			// StationListActivityTest shows 20 in statute miles printing as 12.
			System.out.println(text(row, R.id.frequency) + " | " + text(row, R.id.station_name) + " | " + text(row, R.id.location_name)
					+ " | pointer " + Math.round(pointer.getBearing()) + " deg, " + (int) (pointer.getDistance() * pointer.getDistanceConversion()));
		}
		View stale = activity.findViewById(R.id.stale_data_warning);
		// Only one of the warning and the tip is visible at a time, so whichever one shows is
		// printed.
		System.out.println(stale.getVisibility() == View.VISIBLE ? text(activity.getWindow().getDecorView(), R.id.stale_data_warning)
				: "Tip: " + text(activity.getWindow().getDecorView(), R.id.tip));
		Menu menu = ((android.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
		StringBuilder items = new StringBuilder("Menu:");
		for (int i = 0; i < menu.size(); i++) items.append(" [").append(menu.getItem(i).getTitle()).append(']');
		System.out.println(items);

		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/screenshots/main.png");
		// mkdirs creates target/screenshots when it is missing; its false result for an existing
		// folder is ignored.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// The quality argument of 100 has no effect for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	private static String text(View parent, int id) {
		// String.valueOf prints a null text as "null" instead of throwing.
		return String.valueOf(((TextView) parent.findViewById(id)).getText());
	}
}
