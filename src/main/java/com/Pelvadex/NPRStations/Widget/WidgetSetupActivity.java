/*
 * Configuration screen shown when a widget is placed: the user picks an update interval and
 * whether updates are passive. The add button saves these through WidgetPrefs and starts
 * scheduling through WidgetProvider. The result stays RESULT_CANCELED, so the host drops the
 * widget, unless startUpdates succeeds; then RESULT_OK is returned with the widget ID.
 */
package com.Pelvadex.NPRStations.Widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.Pelvadex.NPRStations.AppLog;
import com.Pelvadex.NPRStations.Data.DatabaseUpdater;
import com.Pelvadex.NPRStations.R;

import java.text.DecimalFormat;

public class WidgetSetupActivity extends Activity implements View.OnClickListener {

	private CheckBox passiveCheckBox;
	private Spinner frequencySpinner;
	private int widgetId;
	
	@Override
	public void onClick(View v) {
		Resources resources = getResources();
		// This values array runs parallel to the spinner's entries array, so the selected position
		// indexes straight into it; each value is an interval in milliseconds.
		String[] val = resources.getStringArray(R.array.prefs_update_freq_values);

		long freq;
		// With no selection, the default interval string from resources is parsed instead.
		if(frequencySpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION){
			freq = Long.parseLong(getString(R.string.prefs_update_freq_default));
		}else{
			freq = Long.parseLong(val[frequencySpinner.getSelectedItemPosition()]);
		}
		
		if(AppLog.logEnabled) {
			DecimalFormat t = new DecimalFormat("###,###.##");
			Log.d("NPRStations", 
					String.format("Setting widget id %1$d update frequency to %2$s minutes with passive updates set to %3$b.", 
					widgetId, t.format(freq/(1000*60)), passiveCheckBox.isChecked()));
		}
		
		// Prefs must be saved first because startUpdates reads the interval and mode back from
		// them.
		WidgetPrefs.savePrefs(this, widgetId, freq, passiveCheckBox.isChecked());
		
		// On false the activity stays open and the widget is not confirmed.
		if(WidgetProvider.startUpdates(getApplicationContext(), widgetId)){
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			setResult(RESULT_OK, resultValue);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.widget_preferences);
		super.onCreate(savedInstanceState);		
		
		DatabaseUpdater.importDatabaseIfUpgraded(this, null);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, 
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
		
		frequencySpinner = (Spinner)findViewById(R.id.frequency);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.prefs_update_freq_entries, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		frequencySpinner.setAdapter(adapter);
		// Preselects the third entry of the interval list.
		frequencySpinner.setSelection(2);
		
		passiveCheckBox = (CheckBox)findViewById(R.id.passive_updates);
		
		Button addButton = (Button) findViewById(R.id.add_widget);
		addButton.setOnClickListener(this);
		
		
		// Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
		setResult(RESULT_CANCELED);
	}
}
