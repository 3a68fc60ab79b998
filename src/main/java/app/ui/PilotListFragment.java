/*
 * Lists the pilots of one group, loaded through a CursorLoader on the pilots-groups URI and shown
 * by PilotListAdapter. onCreate() takes the group bundle and sort order from saved state, or from
 * the arguments and preferences, then setupAdapter() installs a new adapter bound to the group id
 * and starts loader 0. The view-all checkbox follows the data: an observer on the adapter
 * recomputes it on each data change, and the adapter becomes its listener so a toggle updates
 * VIEWABLE for the whole group. Radio buttons store a date range and ask MainActivity to reload
 * group data, and a pilot click passes a detail bundle to the host's FragmentListener.
 */
package app.ui;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.talvibex.xcfind.Data.XCFindContentProvider;
import com.talvibex.xcfind.MainActivity;
import com.talvibex.xcfind.R;

import java.util.ArrayList;

public class PilotListFragment extends ListFragment implements LoaderManager.LoaderCallbacks {

    public SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    public ArrayList<String> changedPreferenceKeys;
    /**
     * Must hold the group id key read by setupAdapter() and onCreateLoader(); it is also reused as
     * the detail bundle on a pilot click.
     */
    public Bundle groupInfo;
    /**
     * 0 sorts by latest message, 1 by active pilots first then name; any other value falls back to
     * the order of 0.
     */
    public int sortOrder;
    /**
     * Assigned in onCreateView(); updateViewAllCheckBox() relies on it being set.
     */
    public CheckBox viewAllCheckBox;
    /**
     * The host activity, stored in onAttach().
     */
    public FragmentListener activityCallback;

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cleanup runs only when the activity is finishing; otherwise the listener stays
        // registered and keeps recording keys.
        if(getActivity().isFinishing()) {
            getLoaderManager().destroyLoader(0);
            //stop listening
            PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        //this display the list of pilots for a given group
        super.onActivityCreated(savedInstanceState);
        // Registers one listener per instance; the field's strong reference keeps it alive while
        // registered.
        if(preferenceListener == null) {
            changedPreferenceKeys = new ArrayList<>();
            preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    if (!changedPreferenceKeys.contains(key)) {
                        changedPreferenceKeys.add(key);
                    }
                }
            };
            //we also need to start listening for preference changes, such as show in miles
            PreferenceManager.getDefaultSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(preferenceListener);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state keeps the sort in use at save time; a fresh start parses the sort
        // preference, stored as a string with "0" as default, and Integer.valueOf throws on a
        // non-numeric string.
        if(savedInstanceState != null){
            groupInfo = savedInstanceState.getBundle("groupInfo");
            sortOrder = savedInstanceState.getInt("PILOT_SORT_BY");
        } else {
            groupInfo = getArguments();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            sortOrder =
                    Integer.valueOf(sharedPreferences.getString(
                            getResources().getString(R.string.pref_key_pilot_sort), "0"));
        }

        // groupInfo must already be set, since setupAdapter() reads the group id from it.
        setupAdapter();
    }

    @Override
    public void onResume(){
        super.onResume();
        // The key list is created in onActivityCreated(), which runs before the first onResume().
        if(!changedPreferenceKeys.isEmpty()) {

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            for (String key : changedPreferenceKeys) {

                int sortDirection;
                if (key.equals(getResources().getString(R.string.pref_key_pilot_sort))) {
                    // Same parsing and default as in onCreate().
                    sortDirection = Integer.valueOf(sharedPreferences.getString(key, "0"));
                    // Example: a stored "1" while sortOrder is 0 switches to active-then-name and
                    // restarts loader 0; an unchanged value does nothing.
                    if (sortOrder != sortDirection) {
                        sortOrder = sortDirection;
                        getLoaderManager().restartLoader(0, null, this);
                    }
                }
                // Units and scrolling are fixed in PilotListAdapter's constructor, so a new
                // adapter picks them up.
                if (key.equals(getResources().getString(R.string.pref_key_units)) ||
                        key.equals(getResources().getString(R.string.pref_key_scroll_message))) {
                    setupAdapter();
                }
            }
            changedPreferenceKeys.clear();
        }
        // Runs on every resume, with or without preference changes.
        updateViewAllCheckBox();
    }

    public final void setupAdapter(){
        PilotListAdapter adapter = new PilotListAdapter(getActivity(), null, 0);

        //get the current groupId, as we need it to save/load from db
        adapter.groupId = groupInfo.getInt("com.talvibex.xcfind.showFragment.groupid");

        // Each swap to a non-null cursor notifies onChanged(), so the view-all box follows every
        // load.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateViewAllCheckBox();
            }
        });

        setListAdapter(adapter);
        // With loader 0 already present, initLoader() reuses it instead of starting a new query.
        getLoaderManager().initLoader(0, null, this);
    }

    public final void updateViewAllCheckBox(){
        // The listener is detached first so setting the box here does not write to the database.
        viewAllCheckBox.setOnCheckedChangeListener(null);
        //'Select All' checbox - we need to calculate phase here - if all active pilots, are 'viewabel'
        // we select, if any active pilots are invisible we don't
        PilotListAdapter adapter = ((PilotListAdapter)getListAdapter());

        // Starts true, so an empty list or a group with no active pilots shows the box checked.
        // Example: rows with (active, viewable) of (1,1), (1,0), (0,0) stop at the second and
        // leave it unchecked; inactive rows never count.
        boolean allViewable = true;
        for(int i=0;i<adapter.getCount();i++){
            // getItem() moves the adapter's cursor to position i and returns that cursor.
            Cursor item = (Cursor)adapter.getItem(i);
            if(item.getInt(adapter.isActiveColumn) == 1 &&
                    item.getInt(adapter.viewableColumn) == 0){
                allViewable = false;
                break;
            }
        }
        viewAllCheckBox.setChecked(allViewable);
        // The adapter handles the "ViewAll" tag in onCheckedChanged by updating VIEWABLE for the
        // whole group.
        viewAllCheckBox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)getListAdapter());
    }

    /**Click on an pilot item**/
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Columns are looked up by name here rather than through the adapter's cache; APIID is
        // read only here.
        Cursor item = (Cursor)getListAdapter().getItem(position);
        // The same Bundle object as groupInfo is written to, so these keys stay in groupInfo and
        // are saved with it in onSaveInstanceState().
        Bundle showArgs = groupInfo;
        showArgs.putSerializable("com.talvibex.xcfind.showFragment.type", ScreenType.PILOT_DETAIL);
        showArgs.putString("com.talvibex.xcfind.showFragment.pilotname", item.getString(item.getColumnIndex("NAME")));
        showArgs.putInt("com.talvibex.xcfind.showFragment.pilotid", item.getInt(item.getColumnIndex("PILOTID")));
        showArgs.putInt("com.talvibex.xcfind.showFragment.pilotdevice", item.getInt(item.getColumnIndex("DEVICE")));
        showArgs.putString("com.talvibex.xcfind.showFragment.pilotapi", item.getString(item.getColumnIndex("APIID")));
        // The host receives ScreenType.PILOT_DETAIL and the pilot keys that PilotDetailFragment
        // reads in onCreate().
        activityCallback.onShowFragment(showArgs);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        ((CursorAdapter)getListAdapter()).swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        ((CursorAdapter)getListAdapter()).swapCursor(null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // PILOTS._id and PILOTS.PILOTID are qualified by table; their result columns are named _id
        // and PILOTID, as CursorAdapter and the adapter's index cache expect.
        String[] projection = {"PILOTS._id", "PILOTS.PILOTID", "NAME",
                "DEVICE", "APIID",
                "LASTMESSAGETIME", "LASTMESSAGETYPE",
                "LASTMESSAGEALT", "LASTMESSAGEDIST",
                "LASTMESSAGEDUR", "LASTMESSAGETEXT",
                "ISACTIVE", "VIEWABLE"};

        String sortOrderSt;
        switch (sortOrder){
            case 0:
                sortOrderSt = "LASTMESSAGETIME DESC";
                break;
            case 1:
                sortOrderSt = "ISACTIVE DESC, NAME ASC";
                break;
            default:
                sortOrderSt = "LASTMESSAGETIME DESC";
        }

        // Only rows of the current group are queried, with the group id as a bound argument.
        return new CursorLoader(getActivity(),
                XCFindContentProvider.pilotsGroupsUri,
                projection,
                "GPT_GROUP_ID = ?",
                new String[]{String.valueOf(groupInfo.getInt("com.talvibex.xcfind.showFragment.groupid"))},
                sortOrderSt);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View rootView = inflater.inflate(R.layout.fragment_pilot_list, container,false);

        viewAllCheckBox = (CheckBox) rootView.findViewById(R.id.view_all_checkbox);
        // The adapter's listener is attached only in updateViewAllCheckBox(), after the box state
        // has been set.
        viewAllCheckBox.setOnCheckedChangeListener(null);
        viewAllCheckBox.setTag("ViewAll"); //so we can tell the diff between a view all checkbox and visible current checkbox

        //set timespan radiobuttons and load up from preferences
        RadioButton p12 = (RadioButton) rootView.findViewById(R.id.radioButton12);
        RadioButton p48 = (RadioButton) rootView.findViewById(R.id.radioButton48);
        RadioButton pWk = (RadioButton) rootView.findViewById(R.id.radioButtonWk);

        // Stored codes 1, 2 and 7 map to the three buttons, with 1 as default; any other stored
        // value leaves none checked.
        int dateRange = getActivity().getApplicationContext()
                .getSharedPreferences("xcfindsharedprefs", Context.MODE_PRIVATE)
                .getInt("dateRange", 1);

        switch (dateRange){
            case 1:
                p12.setChecked(true);
                break;
            case 2:
                p48.setChecked(true);
                break;
            case 7:
                pWk.setChecked(true);
                break;
        }

        // Each button stores its code and asks the host to reload group data; the host must be a
        // MainActivity for the cast to succeed.
        p12.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                getActivity().getSharedPreferences("xcfindsharedprefs", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("dateRange", 1)
                        .apply();
                ((MainActivity)getActivity()).loadGroupData();
            }
        });

        p48.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                getActivity().getSharedPreferences("xcfindsharedprefs", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("dateRange", 2)
                        .apply();
                ((MainActivity)getActivity()).loadGroupData();
            }
        });

        pWk.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                getActivity().getSharedPreferences("xcfindsharedprefs", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("dateRange", 7)
                        .apply();
                ((MainActivity)getActivity()).loadGroupData();
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts without FragmentListener are rejected at attach time.
        if (!(context instanceof FragmentListener)) {
            throw new RuntimeException(context.toString() + " must implement FragmentListener");
        }
        activityCallback = (FragmentListener)context;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Restored by onCreate() under the same keys.
        outState.putBundle("groupInfo", groupInfo);
        outState.putInt("PILOT_SORT_BY", sortOrder);
    }

}
