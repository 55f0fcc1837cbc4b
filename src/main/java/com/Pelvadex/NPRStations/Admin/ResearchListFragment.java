/*
 * Searches station records for a frequency near a geocoded place, and marks results whose
 * frequency matches towers already stored in the app's table. A search runs two loaders with the
 * same args. Loader 0, a StationLoader, fills the list with stations. Loader 1 reads the stored
 * towers so deliverResults can pass the coordinates of towers on the searched frequency to the
 * list's SiteCursorBinder. Tapping a result opens an action mode that can run a web search for the
 * station, or copy it into the tower table and open AdminEditActivity on the new row. Returning
 * from that editor reruns loader 1 so the marks are refreshed.
 */
package com.Pelvadex.NPRStations.Admin;

import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.Pelvadex.NPRStations.Data.TowerLocationContract;
import com.Pelvadex.NPRStations.R;
import com.Pelvadex.NPRStations.fcc.FccStation;
import com.Pelvadex.NPRStations.fcc.StationLoader;
import com.Pelvadex.NPRStations.fcc.StationRankComparator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ResearchListFragment extends ListFragment implements LoaderManager.LoaderCallbacks, TextWatcher, ActionMode.Callback, android.view.View.OnClickListener, TextView.OnEditorActionListener {
    
    /**
     * The cursor last delivered by loader 0. It is null while a search runs, saved as bundles in
     * onSaveInstanceState and rebuilt from them in onViewCreated.
     */
    private Cursor results;
    private SimpleCursorAdapter adapter;
    private EditText frequencyInput;
    private EditText locationInput;
    private TextView zipCodeView;
    
    /**
     * The live contextual action mode, or null once it is destroyed; a new search finishes it.
     */
    private ActionMode actionMode;
    
    /**
     * Can stay null, because onAttach only logs when the activity is not an AdminListener.
     */
    private AdminListener listener;
    
    /**
     * Looks up the text with the platform Geocoder, asking for at most one match, and blocks on
     * the calling thread while it does. It shows the match's postal code, or a placeholder, and
     * passes the code to listener.onStationNamed even when it is null or empty. It returns a
     * GPS-provider Location that carries only latitude and longitude. The result is null when
     * there is no match, when the match has no coordinates, or when the lookup throws IOException.
     */
    private Location geocodeLocation(String street) {
        Location loc = null;
        
        Geocoder gc = new Geocoder(getActivity());
        try {
            List<Address> addressList = gc.getFromLocationName(street, 1);
            if (addressList != null && addressList.size() > 0) {
                Address address = addressList.get(0);
                String zip = address.getPostalCode();
                zipCodeView.setText(TextUtils.isEmpty(zip) ? getText(R.string.admin_no_zip_code) : zip);
                listener.onStationNamed(zip);
                
                if (address.hasLatitude() && address.hasLongitude()) {
                    loc = new Location(LocationManager.GPS_PROVIDER);
                    loc.setLatitude(address.getLatitude());
                    loc.setLongitude(address.getLongitude());
                }
            }
            
        } catch (IOException e) {
            Log.e("NPRStations", "IOException while getting location from address: " + e.toString());
        }
        
        return loc;
    }
    
    /**
     * Dispatches on the loader id, because both loaders report through onLoadFinished.
     */
    public void deliverResults(Loader<?> loader, Cursor data) {
        int id = loader.getId();
        
        switch (id) {
            case 0:
                results = data;
                // Turns off the progress spinner that the search click turned on.
                getActivity().setProgressBarIndeterminateVisibility(false);
                adapter.swapCursor(data);
                if (data == null || data.getCount() == 0)
                    Toast.makeText(getActivity(), R.string.admin_no_research_results, Toast.LENGTH_SHORT).show();
                
                break;
            
            case 1:
                ArrayList<GeoPoint2> points = new ArrayList<GeoPoint2>();
                // Reparses the input; a field emptied or made non-numeric since the search keeps the
                // marks as they are.
                float freq;
                try {
                    freq = Float.parseFloat(frequencyInput.getText().toString());
                } catch (NumberFormatException e) {
                    break;
                }
                
                if (data.moveToFirst()) {
                    do {
                        // Keeps only the text before the first space, so a stored "89.9 MHz" gives
                        // 89.9.
                        String freqStr = data.getString(data.getColumnIndex("frequency")).split(" ")[0];
                        // The test is exact float equality after parsing, so "89.90" matches a
                        // search for 89.9 but "89.91" does not.
                        float loadedFreq = Float.parseFloat(freqStr);
                        if (Float.compare(loadedFreq, freq) == 0) { // collect stored towers on the searched frequency
                            GeoPoint2 gp = new GeoPoint2();
                            // Coordinates are narrowed to float for the marks.
                            gp.latitude = (float) data.getDouble(data.getColumnIndex("latitude"));
                            gp.longitude = (float) data.getDouble(data.getColumnIndex("longitude"));
                            
                            points.add(gp);
                        }
                    } while (data.moveToNext());
                }
                // Set even when empty, so the marks of the previous search go.
                ((SiteCursorBinder) adapter.getViewBinder()).setPoints(points);
                // Redraws the rows already shown, so the binder applies the new marks to them.
                adapter.notifyDataSetChanged();
                
                break;
        }
    }
    
    @Override
    public void afterTextChanged(Editable edit) {
        // Every edit of the location box reports the text to the activity, or null when the box is
        // empty.
        listener.onStationRemoved(TextUtils.isEmpty(edit) ? null : edit.toString());
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    
    }
    
    /**
     * Acts on the checked row: the cursor is moved to the list's checked position before either
     * branch reads columns.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Intent intent = null;
        boolean handled = false;
        Cursor cursor = adapter.getCursor();
        int pos = getListView().getCheckedItemPosition();
        cursor.moveToPosition(pos);
        
        switch (item.getItemId()) {
            case R.id.examine:
                // The web search is built from the callsign, the first token of the frequency, and
                // the city and state.
                String callSign = cursor.getString(cursor.getColumnIndex("callsign"));
                String freq = cursor.getString(cursor.getColumnIndex("frequency")).split(" ")[0];
                String cityState = cursor.getString(cursor.getColumnIndex("location"));
                
                // Expects a "City, ST" location, e.g. "San Mateo, CA": split(",")[0] gives "San Mateo"
                // and the text after the last space gives "CA".
                intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://www.google.com/?q=wrvo#hl=en&safe=off&output=search&q=" + callSign + "+" + freq + "+" + cityState.split(",")[0] + "+" + cityState.substring(cityState.lastIndexOf(' ') + 1)));
                startActivity(intent);
                handled = true;
                break;
            case R.id.add:
                float frequency = Float.parseFloat(cursor.getString(cursor.getColumnIndex("frequency")).split(" ")[0]);
                // Frequencies below 108 are labelled FM and the rest AM, so 89.9 gives "(FM)" and
                // 1010 gives "(AM)".
                boolean fm = frequency < 108.0F;
                String name = cursor.getString(cursor.getColumnIndex("callsign")) + " (" + (fm ? "FM)" : "AM)");
                String loc = cursor.getString(cursor.getColumnIndex("location"));
                // The full frequency text is stored, not only the parsed number.
                String freqStr = cursor.getString(cursor.getColumnIndex("frequency"));
                float latitude = cursor.getFloat(cursor.getColumnIndex("latitude"));
                float longitude = cursor.getFloat(cursor.getColumnIndex("longitude"));
                float power = cursor.getFloat(cursor.getColumnIndex("power"));
                
                // -1 makes saveRow insert. The returned id of the new row goes to the editor under
                // "cursor_id".
                long cursorId = DBEditFragment.saveRow(getActivity(), -1, name, loc, freqStr, latitude, longitude, power);
                
                Bundle args = new Bundle();
                args.putLong("cursor_id", cursorId);
                intent = new Intent(getActivity(), AdminEditActivity.class);
                intent.putExtras(args);
                // onActivityResult matches request code 0 when the editor returns.
                startActivityForResult(intent, 0);
                // Closes the action mode before the editor opens.
                mode.finish();
                handled = true;
                break;
        }
        
        return handled;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            Bundle args = new Bundle();
            args.putParcelable("location", geocodeLocation(locationInput.getText().toString()));
            try {
                args.putFloat("frequency", Float.parseFloat(frequencyInput.getText().toString()));
            } catch (NumberFormatException e) {
                // The frequency field no longer holds one, so there is nothing to mark.
                return;
            }
            
            getLoaderManager().restartLoader(1, args, this);
            
        }
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (AdminListener) activity;
            
        } catch (ClassCastException e) {
            Log.e("NPRStations", activity.toString() + " must implement EventListener.");
        }
        
    }
    
    @Override
    public void onClick(View view) {
        Bundle args;
        
        switch (view.getId()) {
            // Fills the location box with the passive provider's cached fix as "lat,long". No new
            // fix is requested, so the button only works when a recent fix already exists.
            case R.id.set_my_location:
                String provider = LocationManager.PASSIVE_PROVIDER;
                LocationManager locManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                Location lastFix = locManager.getLastKnownLocation(provider);
                if (lastFix != null)
                    locationInput.setText(lastFix.getLatitude() + "," + lastFix.getLongitude());
                else
                    Toast.makeText(getActivity(), "No recent location available.", Toast.LENGTH_SHORT).show();
                break;
            
            case R.id.search:
                getActivity().setProgressBarIndeterminateVisibility(true);
                // Clears the previous results, the checked row and any open action mode before the
                // new load, so no action can apply to an old row.
                results = null;
                
                adapter.swapCursor(null);
                getListView().setItemChecked(getListView().getCheckedItemPosition(), false);
                
                if (actionMode != null)
                    actionMode.finish();
                
                args = new Bundle();
                args.putParcelable("location", geocodeLocation(locationInput.getText().toString()));
                try {
                    args.putFloat("frequency", Float.parseFloat(frequencyInput.getText().toString()));
                } catch (NumberFormatException e) {
                    // No search without a frequency: the spinner goes off and the user is asked for one.
                    getActivity().setProgressBarIndeterminateVisibility(false);
                    Toast.makeText(getActivity(), R.string.invalid_reported_freq, Toast.LENGTH_SHORT).show();
                    break;
                }
                
                // Both loaders get the same args. restartLoader drops earlier loads with the same
                // id, so only the latest search delivers.
                getLoaderManager().restartLoader(0, args, this);
                getLoaderManager().restartLoader(1, args, this);
                
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard that was opened for the location box.
                imm.hideSoftInputFromWindow(locationInput.getApplicationWindowToken(), 0);
                listener.onDismissed();
                
                break;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.research_list_action_mode, menu);
        
        actionMode = mode;
        
        return true;
    }
    
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        AsyncTaskLoader<Cursor> loader = null;
        
        // Both callers pass args. location is null when geocoding failed.
        Location location = args.getParcelable("location");
        float frequency = args.getFloat("frequency");
        
        switch (id) {
            case 0:
                loader = new StationLoader(getActivity(), location, frequency, frequency, 200, new StationRankComparator());
                break;
            case 1:
                loader = new CursorLoader(getActivity(), TowerLocationContract.CONTENT_URI,
                    null, null, null, TowerLocationContract.toSortOrder(location, 100));
                break;
            
        }
        
        // Null for any id other than 0 or 1.
        return loader;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout params of the XML root are not applied.
        View rootView = inflater.inflate(R.layout.research_list_fragment, null, false);
        
        frequencyInput = (EditText) rootView.findViewById(R.id.frequency);
        locationInput = (EditText) rootView.findViewById(R.id.location);
        zipCodeView = (TextView) rootView.findViewById(R.id.zip_code);
        
        // Both boxes handle the keyboard's action key, but only the location box is watched for
        // text changes.
        frequencyInput.setOnEditorActionListener(this);
        locationInput.setOnEditorActionListener(this);
        locationInput.addTextChangedListener(this);
        
        Button search = (Button) rootView.findViewById(R.id.search);
        search.setOnClickListener(this);
        
        Button getLocation = (Button) rootView.findViewById(R.id.set_my_location);
        getLocation.setOnClickListener(this);
        
        return rootView;
    }
    
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        
    }
    
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Search from either box runs the search button's handler, and Next moves focus to the
        // frequency box. Any other action returns false and is left to default handling.
        boolean handled = true;
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                onClick(getActivity().findViewById(R.id.search));
                break;
            
            case EditorInfo.IME_ACTION_NEXT:
                frequencyInput.requestFocus();
                break;
            
            default:
                handled = false;
        }
        
        return handled;
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        // Each tap starts a contextual action mode whose menu acts on the checked row.
        getActivity().startActionMode(this);
    }
    
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        deliverResults(loader, (Cursor) data);
        
    }
    
    /**
     * Drops the adapter along with the cursor reference; a new adapter is created only in
     * onViewCreated.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        adapter = null;
        setListAdapter(null);
        results = null;
    }
    
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returns false because the menu does not change after it is created.
        return false;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // A Cursor cannot go into a Bundle, so the results are converted to bundles. The marks are
        // saved next to them so the restored list looks the same.
        outState.putSerializable("results", FccStation.toBundles(results));
        
        ArrayList<GeoPoint2> blacklistItems = ((SiteCursorBinder) adapter.getViewBinder()).getPoints();
        outState.putSerializable("blacklist", blacklistItems);
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Nine columns map to nine views. frequency is bound twice, and its second copy goes to
        // the duplicate view.
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.research_list_row, null,
            new String[] { "callsign", "frequency", "location",
                "directional",
                "bearing", "power",
                "status", "licensee",
                "frequency" },
            new int[] { R.id.callsign, R.id.frequency, R.id.location, R.id.directional,
                R.id.bearing_and_distance, R.id.power, R.id.status,
                R.id.licensee, R.id.duplicate }, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        
        // deliverResults and the save and restore code cast the view binder back to
        // SiteCursorBinder to reach its mark points.
        adapter.setViewBinder(new SiteCursorBinder());
        setListAdapter(adapter);
        
        if (savedInstanceState != null) {
            
            // The marks are restored before the results, so the restored rows are drawn with them.
            ArrayList<GeoPoint2> blacklist = (ArrayList<GeoPoint2>) savedInstanceState.getSerializable("blacklist");
            ((SiteCursorBinder) adapter.getViewBinder()).setPointsFromBundles(blacklist);
            
            List<Bundle> values = (List<Bundle>) savedInstanceState.getSerializable("results");
            if (values != null) {
                results = FccStation.fromBundles(values);
                adapter.swapCursor(results);
            }
        }
    }
    
}
