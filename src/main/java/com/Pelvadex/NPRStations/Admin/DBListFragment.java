/*
 * Lists every tower's station name and frequency from the content provider, and forwards row taps
 * and the Add button to the hosting activity. That activity must implement both
 * OnRowClickedListener and OnAddBtnClickedListener. reloadList builds a fresh adapter and restarts
 * loader 0. When the cursor arrives, populateList swaps it in, then checks and scrolls to
 * pendingPosition. The selected row and id are kept across recreation through the saved instance
 * state and applied again in onViewCreated.
 */
package com.Pelvadex.NPRStations.Admin;

import android.app.Activity;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.Pelvadex.NPRStations.Data.TowerLocationContract;
import com.Pelvadex.NPRStations.R;

public class DBListFragment extends ListFragment implements LoaderManager.LoaderCallbacks, android.view.View.OnClickListener {
    
    /**
     * Projection for the list loader. CursorAdapter needs the _id column, and its value reaches
     * onListItemClick as id.
     */
    private static final String[] columns = new String[] { "_id", "station_name",
        "frequency" };
    /**
     * Parallel to columns. The -1 for _id matches no view in the row layout, so the id is queried
     * but not displayed.
     */
    private static final int[] viewIds = new int[] { -1, R.id.name, R.id.freq };
    
    /**
     * The row that populateList checks and scrolls to once the cursor arrives.
     */
    private int pendingPosition;
    
    private OnAddBtnClickedListener addListener;
    private OnRowClickedListener rowListener;
    
    /**
     * selectedRow and selectedId are restored in onCreate; INVALID_POSITION and Long.MIN_VALUE
     * mean nothing is selected.
     */
    private int selectedRow = ListView.INVALID_POSITION;
    private long selectedId = Long.MIN_VALUE;
    private SimpleCursorAdapter adapter;
    
    /**
     * Replaces the adapter instead of reusing it, then restarts loader 0 with no args. The new
     * adapter starts without a cursor, so the list stays empty until onLoadFinished.
     */
    public void reloadList() {
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.db_list_row, null, columns,
            viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        setListAdapter(adapter);
        getLoaderManager().restartLoader(0, null, this);
    }
    
    public void setPendingPosition(int pending) {
        pendingPosition = pending;
        
    }
    
    /**
     * swapCursor does not close the old cursor, which the loader owns. The pending position is
     * applied only now because the rows it refers to exist only after the cursor is swapped in.
     */
    public void populateList(Loader loader, Cursor data) {
        
        adapter.swapCursor(data);
        getListView().setItemChecked(pendingPosition, true);
        setSelection(pendingPosition);
        
    }
    
    /**
     * Counts the ListView's items, so the result is 0 until the first load finishes.
     */
    public int getRowCount() {
        return getListView().getCount();
    }
    
    public long getSelectedId() {
        return selectedId;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        // Each interface is checked separately, so the exception names the one that is missing.
        try {
            rowListener = (OnRowClickedListener) activity;
            
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnRowClickedListener.");
        }
        
        try {
            addListener = (OnAddBtnClickedListener) activity;
            
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnAddBtnClickedListener.");
        }
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_tower:
                addListener.onAddClicked();
                // Restarts the list query after the activity has handled Add.
                getLoaderManager().restartLoader(0, null, this);
                break;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            selectedRow = savedInstanceState.getInt("selected_row");
            selectedId = savedInstanceState.getLong("selected_id");
        }
    }
    
    /**
     * Queries every row, with no selection and no sort order given.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), TowerLocationContract.CONTENT_URI,
            columns, null, null, null);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.db_list_fragment, container, false);
        
        Button addBtn = (Button) view.findViewById(R.id.add_tower);
        addBtn.setOnClickListener(this);
        
        return view;
    }
    
    /**
     * Records the position and id before notifying the activity, so getSelectedId already returns
     * the new id inside the callback.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        selectedRow = position;
        selectedId = id;
        
        rowListener.onRowClicked(position, id);
        
    }
    
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        populateList(loader, (Cursor) data);
    }
    
    /**
     * Drops the adapter's reference to the cursor that the loader is about to close.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        adapter.swapCursor(null);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads these keys back.
        outState.putInt("selected_row", selectedRow);
        outState.putLong("selected_id", selectedId);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().getActionBar();
        
        reloadList();
        
        // Set after reloadList, but the load finishes later, so populateList sees this value
        // unless setPendingPosition is called first. It is the row restored in onCreate, if any.
        pendingPosition = selectedRow;
        
        // The restored row is applied to a list that is still empty; populateList applies it again
        // when the rows arrive.
        getListView().setFastScrollEnabled(true);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        
        getListView().setSelection(selectedRow);
        getListView().setItemChecked(selectedRow, true);
        
    }
    
}
