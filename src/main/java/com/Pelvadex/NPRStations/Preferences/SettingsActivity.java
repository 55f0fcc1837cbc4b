/*
 * Shows SettingsFragment inside the container layout. The fragment is added only on a fresh start,
 * because after recreation the fragment manager restores the existing one and adding again would
 * stack a second copy.
 */
package com.Pelvadex.NPRStations.Preferences;

import android.app.Activity;
import android.os.Bundle;

import com.Pelvadex.NPRStations.R;

public class SettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.container);

        // Display the fragment as the main content.
        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, new SettingsFragment(), "settings")
                    .commit();
        }
	}

}
