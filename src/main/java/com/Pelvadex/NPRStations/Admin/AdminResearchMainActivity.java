/*
 * Keeps the latest zip code and location reported through AdminListener callbacks and exposes them
 * as two menu actions. Each callback stores its value and invalidates the menu, so
 * onPrepareOptionsMenu shows an action only while its value is non-empty. One action opens a maps
 * search for the location; the other copies the zip code to the clipboard and opens the NPR
 * stations page.
 */
package com.Pelvadex.NPRStations.Admin;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.Pelvadex.NPRStations.R;

/***
 * A class for the user to assist using the NPR website to fill in stations.  It launches the browser and copies information
 * to the clipboard.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AdminResearchMainActivity extends FragmentActivity implements AdminListener {

    /**
     * Last value from onStationNamed; null or empty hides the NPR action.
     */
    private String zipCode;
    /**
     * Last value from onStationRemoved; null or empty hides the location search action.
     */
    private String location;

    @Override
    public void onStationNamed(String newZipCode) {
        zipCode = newZipCode;

        invalidateOptionsMenu();
    }

    @Override
    public void onStationRemoved(String newLocation) {
        this.location = newLocation;

        invalidateOptionsMenu();
    }

    @Override
    public void onDismissed() {
        // irrelevant
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // indeterminate progress bar
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        // This follows requestWindowFeature because window features must be requested before
        // content is added.
        setContentView(R.layout.admin_research);
        setProgressBarIndeterminateVisibility(false);
    }

    /**
     * FragmentActivity would build the research list, an android.app.ListFragment, as a support
     * fragment; null leaves that tag to the framework's fragment manager.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return "fragment".equals(name) ? null : super.onCreateView(name, context, attrs);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.admin_research, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unhandled items return false without calling super.
        boolean result = false;

        Intent browseIntent;

        switch (item.getItemId()) {
            case R.id.search_location:
                // Uri.encode escapes spaces and punctuation in the location so they stay inside
                // the q parameter.
                browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/?q=" + Uri.encode(location)));
                startActivity(Intent.createChooser(browseIntent, getText(R.string.admin_open_google_maps)));
                result = true;
                break;
            // The zip code goes to the clipboard because the page URL carries no zip, and the
            // toast tells the user it is ready to paste.
            case R.id.search_npr:
                ((ClipboardManager)getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(getText(R.string.admin_zip_code), zipCode));
                Toast.makeText(this, R.string.admin_zip_copied_to_clipboard, Toast.LENGTH_LONG).show();

                browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://npr.org/templates/stations/stations/"));
                startActivity(Intent.createChooser(browseIntent, getText(R.string.admin_open_npr_webpage)));
                result = true;
                break;
        }

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after each invalidateOptionsMenu call from the callbacks, so visibility
        // tracks the latest values.
        menu.findItem(R.id.search_location).setVisible(!TextUtils.isEmpty(location));
        menu.findItem(R.id.search_npr).setVisible(!TextUtils.isEmpty(zipCode));
        return true;
    }
}
