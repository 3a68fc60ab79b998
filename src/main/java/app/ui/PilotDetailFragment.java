/*
 * Shows one pilot's messages as a list, newest first, loaded through a CursorLoader on the
 * messages content URI and filtered by pilot id. onCreate() restores the pilot id, name, device
 * and API id from saved state or arguments and picks the show-all filter, then setupAdapter()
 * installs an empty MessageListAdapter and starts loader 0. onCreateLoader builds the query from
 * pilotId and showAll, and onLoadFinished swaps the resulting cursor into the adapter. A header
 * built in onCreateView shows the name, a device icon and a share URL, with two radio buttons that
 * store the filter and restart the loader. Changes to default preferences are collected by a
 * listener and applied in onResume().
 */
package app.ui;

import android.app.DialogFragment;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talvibex.xcfind.Data.XCFindContentProvider;
import com.talvibex.xcfind.R;

import java.util.ArrayList;

/**
 * Implements the raw LoaderCallbacks type, so onLoadFinished receives an Object and casts it to
 * Cursor itself.
 */
public class PilotDetailFragment extends ListFragment implements LoaderManager.LoaderCallbacks {

    /**
     * Created and registered once in onActivityCreated(); a null value there marks the first run
     * for this instance.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    /**
     * Keys of default preferences changed since the last onResume(); created together with the
     * listener, so onResume() relies on onActivityCreated() having run first.
     */
    public ArrayList<String> changedPreferenceKeys;
    /**
     * Holds -2 until onCreate() reads the id from saved state or arguments.
     */
    public int pilotId = -2;
    public String pilotName;
    /**
     * Chooses the header icon and URL in onCreateView and is handed to the adapter as its
     * displayMode; 0, 1 and 2 are the codes handled.
     */
    public int pilotDevice;
    /**
     * Appended to the share URL for device codes 0 and 1.
     */
    public String pilotApi;
    /**
     * true lists every message of the pilot, false adds MESSAGETYPE > 0 to the query; it is a
     * boxed Boolean, unboxed wherever it is tested.
     */
    public Boolean showAll;

    @Override
    public void onDestroy(){
        super.onDestroy();
            // The loader and the preference listener are released only while finishing. Otherwise
            // the listener stays registered and keeps collecting keys for onResume().
            if(getActivity().isFinishing()) {
                // Loader 0 is the only loader this fragment uses, holding the message cursor.
                getLoaderManager().destroyLoader(0);
                //stop listening
                PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(preferenceListener);
           }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Guards against registering a second listener when onActivityCreated() runs again on the
        // same instance.
        if(preferenceListener == null) {
            changedPreferenceKeys = new ArrayList<>();
            // SharedPreferences keeps listeners weakly, so this field's strong reference keeps it
            // alive. It only records keys, without duplicates; onResume() does the work.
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
        // Runs on every call, unlike the registration above.
        getActivity().setTitle(R.string.message_tab_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle itemBundle;
        // After re-creation the saved bundle wins over the arguments, so a filter toggled with the
        // radio buttons survives; a fresh start reads the last choice those buttons stored in the
        // private preferences, defaulting to true.
        if(savedInstanceState != null){
            itemBundle = savedInstanceState;
            showAll = savedInstanceState.getBoolean("showAll");
        } else {
            itemBundle = getArguments();
            showAll = getActivity().getSharedPreferences("xcfindsharedprefs", Context.MODE_PRIVATE).getBoolean("showAllMessages", true);
        }
        // These keys are the ones onSaveInstanceState() writes. A missing int key reads as 0.
        pilotId = itemBundle.getInt("com.talvibex.xcfind.showFragment.pilotid");
        pilotName = itemBundle.getString("com.talvibex.xcfind.showFragment.pilotname");
        pilotDevice = itemBundle.getInt("com.talvibex.xcfind.showFragment.pilotdevice");
        pilotApi = itemBundle.getString("com.talvibex.xcfind.showFragment.pilotapi");

        // Must follow the reads above, because setupAdapter() copies pilotDevice into the new
        // adapter.
        setupAdapter();
    }

    @Override
    public void onResume(){
        // Each recorded key is handled once here and the list is cleared afterwards, so several
        // changes to one key lead to at most one reload.
        super.onResume();
        //handle updates in preferences
        if(!changedPreferenceKeys.isEmpty()){
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            for(String key : changedPreferenceKeys){
                // Only a value that differs from the current filter restarts the loader; for
                // example stored true while showAll is already true does nothing. This key is read
                // from the default preferences with true as default, while the radio buttons write
                // the separate private preference read in onCreate().
                if(key.equals(getResources().getString(R.string.pref_key_showAllTracks))){
                    boolean showAllNew = sharedPrefs.getBoolean(key, true);
                    if(showAll != showAllNew){
                        showAll = showAllNew;
                        getLoaderManager().restartLoader(0, null, this);
                    }
                }
                // Units and message scrolling are handled by replacing the adapter; since loader 0
                // exists by then, initLoader() keeps it instead of issuing a new query.
                if(key.equals(getResources().getString(R.string.pref_key_units)) ||
                        key.equals(getResources().getString(R.string.pref_key_scroll_message))){
                    setupAdapter();
                }
            }
            changedPreferenceKeys.clear();
        }
    }

    /**
     * Re-runs the query with the current showAll; the radio buttons call it right after changing
     * that field.
     */
    public final void restartLoader() {
        getLoaderManager().restartLoader(0, null, this);
    }

    /**
     * Called from onCreate() and from onResume() on display preference changes; each call replaces
     * the list adapter.
     */
    public final void setupAdapter(){
        // Starts with no cursor; onLoadFinished supplies it once loader 0 delivers.
        MessageListAdapter adapter = new MessageListAdapter(getActivity(), null, 0);

        // The adapter receives the device code as its displayMode.
        adapter.displayMode = pilotDevice;

        setListAdapter(adapter);
        getLoaderManager().initLoader(0, null, this);
    }

    /**Click on a message item**/
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Takes the text from the row view rather than the cursor, so the dialog gets what the row
        // shows; rows with empty text open nothing.
        TextView msgTxt = (TextView)v.findViewById(R.id.message_text);
        String htmlTxt = msgTxt.getText().toString();
        if(!htmlTxt.isEmpty()) {
            DialogFragment dialog = MapLinkDialogFragment.newInstance(pilotName, htmlTxt);
            // A null dialog from newInstance() is ignored and the click does nothing more.
            if(dialog != null) {
                dialog.show(getFragmentManager(), "dialog");
            }
        }

    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The data is the Cursor from the CursorLoader built in onCreateLoader; swapCursor, unlike
        // changeCursor, leaves the previous cursor open for the loader to manage.
        Cursor cursor = (Cursor) data;
        ((CursorAdapter)getListAdapter()).swapCursor(cursor);
    }

    /**
     * Drops the cursor when the loader is reset so the list stops reading it.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        ((CursorAdapter)getListAdapter()).swapCursor(null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // MESSAGES._id is qualified by table; its result column is still named _id, which
        // CursorAdapter requires.
        String[] projection = {"MESSAGES._id", "MT_PILOT_ID", "TIMESTAMP", "LATITUDE",
                "LONGITUDE", "ALTITUDE", "SEGMENT_DIST",
                "TRACK_LENGTH", "DURATION",
                "SPEED", "BATTERY",
                "MESSAGETEXT", "MESSAGETYPE"};

        // Example: pilotId 42 with showAll false selects rows where MT_PILOT_ID = '42' and
        // MESSAGETYPE > 0; the id is a bound argument, not concatenated.
        String selection = (showAll ? "MT_PILOT_ID = ?" :
                "MT_PILOT_ID = ? AND MESSAGETYPE > 0");

        String[] selectionArgs ={String.valueOf(pilotId)};

        // Newest messages appear first.
        String sortOrder = "TIMESTAMP DESC";

        return new CursorLoader(getActivity(),
                XCFindContentProvider.messagesUri,
                projection,
                selection, selectionArgs,
                sortOrder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        //this displays the title (eg pilot name) and filter details on top of the message list

        View rootView = inflater.inflate(R.layout.fragment_pilot_detail, container,false);

        // pilotName and the other pilot fields are set in onCreate(), which runs before
        // onCreateView().
        TextView titleView = (TextView)rootView.findViewById(R.id.pilot_name);
        titleView.setText(pilotName);

        ImageView iconView = (ImageView)rootView.findViewById(R.id.imageView);

        // Stays empty for device 2 and for any code outside 0 to 2; such other codes also keep the
        // layout's default icon.
        String apiURL = "";
        switch (pilotDevice){
            case 2:
                iconView.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(),R.drawable.ic_telegram));
                break;
            case 1:
                // The URL is the share page base with pilotApi appended.
                apiURL = "https://share.garmin.com/".concat(pilotApi);
                iconView.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(),R.drawable.ic_delorme));
                break;
            case 0:
                apiURL = "https://share.findmespot.com/shared/faces/viewspots.jsp?glId=".concat(pilotApi);
                iconView.setImageBitmap(BitmapFactory.decodeResource(getActivity().getResources(),R.drawable.ic_spot));
                break;
        }
        TextView apiView = (TextView)rootView.findViewById(R.id.APIURL);
        apiView.setText(apiURL);

        // Reflects showAll as already restored or read in onCreate().
        RadioButton allMessagesButton  = (RadioButton)rootView.findViewById(R.id.radioButtonShowAll);
        RadioButton onlyMessagesButton = (RadioButton)rootView.findViewById(R.id.radioButtonShowMessages);
        if(showAll){
            allMessagesButton.setChecked(true);
        } else {
            onlyMessagesButton.setChecked(true);
        }

        // The click stores the choice in the private preference read by onCreate(), then reloads
        // at once; apply() writes the preference asynchronously.
        allMessagesButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                getActivity().getSharedPreferences("xcfindsharedprefs", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("showAllMessages", true)
                        .apply();
                showAll = true;
                restartLoader();
            }
        });

        // Mirror of the handler above with false, which limits the list to MESSAGETYPE > 0.
        onlyMessagesButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                getActivity().getSharedPreferences("xcfindsharedprefs", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("showAllMessages", false)
                        .apply();
                showAll = false;
                restartLoader();
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FragmentListener; attaching to any other context fails
        // immediately.
        if (!(context instanceof FragmentListener)) {
            throw new RuntimeException(context.toString() + " must implement FragmentListener");
        }
        FragmentListener mActivityCallback = (FragmentListener)context;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the current Pilot Id and Name
        outState.putInt("com.talvibex.xcfind.showFragment.pilotid", pilotId);
        outState.putString("com.talvibex.xcfind.showFragment.pilotname", pilotName);
        outState.putInt("com.talvibex.xcfind.showFragment.pilotdevice", pilotDevice);
        outState.putString("com.talvibex.xcfind.showFragment.pilotapi", pilotApi);
        // Restored by onCreate() under the same keys.
        outState.putBoolean("showAll", showAll);
    }

}
