package com.talvibex.xcfind;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import app.data.TrackerClient;
import app.ui.FragmentListener;
import app.ui.GroupDetailFragment;
import app.ui.GroupListFragment;
import app.ui.PilotDetailFragment;
import app.ui.ScreenType;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONException;

/**
 * The main activity of the app manages the drawer/drawer menu and the main content frame. It is
 * also responsible for retrieving data from the server using the DownloadTask asynctask.
 */
public class MainActivity extends AppCompatActivity
    implements NavigationView.OnNavigationItemSelectedListener, FragmentListener {

    /**
     * Static, so DownloadTask can update the spinner without an activity reference. It stays null
     * until the options menu has been created.
     */
    public static MenuItem refreshItem = null;
    public Bundle currentArgs = new Bundle();
    /**
     * Rises in onPreExecute and falls in onPostExecute. The refresh spinner shows while it is
     * above 0.
     */
    public static int pendingUpdates = 0; // The number of asynchronous data downloads occurring
    // info saved to check for first start
    public String whatsNewText = "";
    /**
     * True only after a new install, until the first refresh replaces the welcome text with the
     * group list.
     */
    public boolean firstStart = false;
    // Is the orientation changing?
    public boolean configurationChanged = false;

    public FragmentManager fragmentManager;

    //----------------------------------------------------------------------------------------------
    // Manage the popup dialogs that can be displayed at app startup.
    //----------------------------------------------------------------------------------------------
    // Queue of dialogs that need to be displayed.
    public Queue<Integer> startupDialogs = new LinkedList<>();
    // The startup dialog on screen, dismissed with this activity.
    public AlertDialog startupDialog;

    //----------------------------------------------------------------------------------------------
    // Shows the fragment for the screen type stored in args. The args are also passed on to the
    // new fragment.
    //----------------------------------------------------------------------------------------------
    @Override
    public void onShowFragment(Bundle args) {
        // currentArgs is replaced even when the type turns out to be null and nothing is shown.
        currentArgs = args;
        ScreenType type = (ScreenType) currentArgs.getSerializable("com.talvibex.xcfind.showFragment.type");

        if (type == null) {
            return;
        }

        // Create the fragment
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment fragment;
        String fragmentTag;
        String backStackName = null;

        switch (type) {
            case GROUPLIST:
                // GROUPLIST and GROUP start a download before their fragment is shown;
                // PILOT_DETAIL does not.
                loadGroupData();
                fragment = new GroupListFragment();
                ft.replace(R.id.main_content_frame, fragment, "GroupList");
                break;

            case GROUP:
                loadGroupData();
                // Show the fragment
                fragmentTag = "Group";
                fragment = new GroupDetailFragment();
                fragment.setArguments(currentArgs);
                ft.replace(R.id.main_content_frame, fragment, fragmentTag);
                // showGroupList pops back to this name.
                backStackName = "showGroup";
                break;

            case PILOT_DETAIL:
                // Show the fragment
                fragmentTag = "PilotDetail";
                fragment = new PilotDetailFragment();
                fragment.setArguments(currentArgs);
                ft.replace(R.id.main_content_frame, fragment, fragmentTag);
                backStackName = "showPilotDetail";
                break;

            // Other types, such as WELCOME_MESSAGE, get no fragment and no back stack name.
            default:
                ft.commitAllowingStateLoss();
                return;
        }

        if (backStackName != null) {
            // Add transaction to the back stack so the user can pop the screen
            ft.addToBackStack(backStackName);
        }

        ft.commitAllowingStateLoss();
    }

    /**
     * Starts a download for the group in currentArgs: -1 for the group list, otherwise a group id.
     * A bundle without the groupid key yields 0, which is treated as a group id.
     */
    public void loadGroupData() {
        // Get the current group and download any data that we need.
        final int groupId = currentArgs.getInt("com.talvibex.xcfind.showFragment.groupid");
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connMgr != null) {
            networkInfo = connMgr.getActiveNetworkInfo();
        }
        // Without a connection only a toast appears. No task starts and pendingUpdates is
        // unchanged.
        if (networkInfo != null && networkInfo.isConnected()) {
            if (groupId == -1) { // Group list: Load index data
                // The application context is passed so the task never refers to this activity. The
                // first array element picks the download type.
                new MainActivity.DownloadTask(getApplicationContext()).execute(new Integer[]{1});
            } else { // Group detail: Load messages and group data for "groupId"
                new MainActivity.DownloadTask(getApplicationContext()).execute(new Integer[]{2, groupId});
            }
        } else {
            Toast.makeText(this, R.string.no_connection, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Initializes all dialogs that may need to be shown to the user at startup.
     *
     * @param savedInstanceState Bundle that holds settings so that they can be restored when app
     *                           changes due to screen rotation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With false, defaults are written only once, so values the user has changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // A stored version of 0 means no version was saved, i.e. a new install.
        int oldVersion = preferences.getInt("version", 0);

        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setActionBar(toolbar);
        toolbar.setTitleTextAppearance(this, R.style.TitleText);
        this.fragmentManager = getFragmentManager();
        DrawerLayout drawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);


        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Sync the drawer indicator with the current drawer state
        toggle.syncState();

        NavigationView navigationView = (NavigationView) this.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // Retrieve data saved when app was closed, or restore data if the orientation changed
        if (savedInstanceState == null) { // Default values for brand new application
            currentArgs.putSerializable("com.talvibex.xcfind.showFragment.type", ScreenType.GROUPLIST);
            // Display dialogs when needed
            if (oldVersion < 204) { // Update or new install
                // The what's new dialog is queued before the location request so it is shown
                // first. Version 204 is stored at the end so the dialogs appear only once.
                startupDialogs.add(0);
                // whatsNewText spans versions, so display it first.
                switch (oldVersion) {
                    // Cases fall through deliberately. A new install gets all three texts, 141
                    // gets two and 200 gets one. Other stored versions below 204 add no text.
                    case 0: // New install, so add the welcome messge to whats new.
                        whatsNewText += this.getResources().getString(R.string.whatsNew0);
                        firstStart = true;
                        currentArgs.putSerializable("com.talvibex.xcfind.showFragment.type", ScreenType.WELCOME_MESSAGE);
                    case 141:
                        whatsNewText += this.getResources().getString(R.string.whatsNew141);
                    case 200:
                        // The location dialog is queued only for these versions and only while the
                        // permission is not granted.
                        whatsNewText += this.getResources().getString(R.string.whatsNew204);
                        // Update location dialog, if necessary
                        if (this.checkSelfPermission(
                                "android.permission.ACCESS_FINE_LOCATION")!= PackageManager.PERMISSION_GRANTED){
                            startupDialogs.add(1);
                        }
                }
                // Save new app version code, so the dialogs are not shown again
                preferences.edit().putInt("version", 204).apply();
            }
        } else { // App restarted after being closed completely, or orientation changed
            // Restores state saved by onSaveInstanceState, using the same keys.
            configurationChanged = savedInstanceState.getBoolean("configurationChanged");
            // Ensuring device is returned in the state where user was before changing orientation
            currentArgs = savedInstanceState.getBundle("currentGroup");
            firstStart = savedInstanceState.getBoolean("firstStart");
            whatsNewText = savedInstanceState.getString("whatsNew");
            // Get startup dialogues that need to be displayed.
            ArrayList<Integer> startupDialogArray = savedInstanceState.getIntegerArrayList("startupDialogs");
            // A bundle without the list leaves the queue empty.
            if (startupDialogArray != null)
                startupDialogs.addAll(startupDialogArray);
            // Restore the number of running downloads after a configuration change
            if (savedInstanceState.containsKey("updateDataTaskCount")) {
                // pendingUpdates is static, so this sets it to the count saved just before the
                // rotation.
                pendingUpdates = savedInstanceState.getInt("updateDataTaskCount");
            }
        }

        // Show any required startup dialogs
        showNextStartupDialog();
    }

    //----------------------------------------------------------------------------------------------
    // showGroupList()
    //----------------------------------------------------------------------------------------------
    // Load the group list view
    //----------------------------------------------------------------------------------------------
    public void showGroupList() {
        // A fresh bundle with groupid -1 makes loadGroupData fetch the group index.
        currentArgs = new Bundle();
        currentArgs.putSerializable("com.talvibex.xcfind.showFragment.type", ScreenType.GROUPLIST);
        currentArgs.putInt("com.talvibex.xcfind.showFragment.groupid",-1);

        // Return to the group list by popping the back stack if there is one, otherwise show it
        int backStackCount = fragmentManager.getBackStackEntryCount();
        if (backStackCount > 0)
        {
            // Pops to the entry named "showGroup". The group list itself is never on the back
            // stack, so a reload is started here.
            fragmentManager.popBackStack("showGroup", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            loadGroupData();
        }
        else{
            onShowFragment(currentArgs);
        }

    }

    // Handle navigation view item clicks here.
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.groups) {
            showGroupList();
        } else if (id == R.id.settings) {
            Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(settingsIntent);
        }

        DrawerLayout drawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        // The drawer closes after any item, including unknown ones.
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        // An open drawer takes the first back press.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
            return;
        }
        // Check with fragment type
        ScreenType type = (ScreenType) currentArgs.getSerializable("com.talvibex.xcfind.showFragment.type");
        if (type != null) {
            switch (type) {
                case GROUP: // Group views are in a ViewPager, so swipe back between views first
                    ViewPager pager = (ViewPager) findViewById(R.id.pager);
                    int position = pager.getCurrentItem();
                    if (position > 0) {
                        pager.setCurrentItem(position - 1);
                        return;
                    }
                    // For the first group view, display the group list
                    showGroupList();
                    return;
                case PILOT_DETAIL: // Going back from a pilot returns to the group
                    // The type becomes GROUP before the default back pop, so a later back press
                    // handles the pager.
                    currentArgs.putSerializable("com.talvibex.xcfind.showFragment.type", ScreenType.GROUP);
                    break;
                default:
                    break;
            }
        }
        // Default back behavior
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.talvibex.xcfind.R.menu.main, menu);
        // The refresh action must stay the first item in the main menu.
        refreshItem = menu.getItem(0);
        // Make sure refresh icon is disabled if necessary
        if (MainActivity.pendingUpdates > 0) {
            // Shows the spinner again after a rotation if downloads are still running.
            refreshItem.setActionView(new ProgressBar(MainActivity.this));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            // The first refresh after install clears the welcome text and shows the group list
            // instead of reloading.
            if (firstStart) {
                firstStart = false;
                ((TextView) this.findViewById(R.id.empty_text)).setText(null);
                showGroupList();
            }
            else{
                loadGroupData();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Code 1 matches the request made by startup dialog 1.
        if (requestCode == 1) { // Location permission request

            // Empty grantResults, as after a cancelled request, counts as denied.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // Set as enabled
                preferences.edit().putBoolean(getResources().getString(R.string.pref_key_show_my_location), true).apply();
            } else {
                preferences.edit().putBoolean(getResources().getString(R.string.pref_key_show_my_location), false).apply();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ScreenType screenType = (ScreenType) currentArgs.getSerializable("com.talvibex.xcfind.showFragment.type");
        if (screenType != null) {
            switch (screenType) {
                case WELCOME_MESSAGE:
                    ((TextView) findViewById(R.id.empty_text)).setText(R.string.welcome);
                    setTitle("XCF Mobile");
                    break;
                case GROUPLIST: // Show default group list if just closed settings activity
                    // Skipped right after a rotation, so the list is not reloaded. Otherwise
                    // returning from settings reloads it.
                    if (!configurationChanged) {
                        showGroupList();
                    }
                    break;
                default:
                    break;
            }
        }
        // A rotation skips only the first resume after it.
        configurationChanged = false;
    }

    @Override
    public void onDestroy() {
        // A rotation shows the dialog again from the saved queue.
        if (startupDialog != null) {
            startupDialog.dismiss();
        }
        super.onDestroy();
    }

    //----------------------------------------------------------------------------------------------
    // onSaveInstanceState(Bundle outState)
    //----------------------------------------------------------------------------------------------
    // When the app is closing, save information about the user's current selection
    //----------------------------------------------------------------------------------------------
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Store this in case of orientation change
        outState.putBoolean("configurationChanged", this.isChangingConfigurations());
        outState.putBundle("currentGroup", currentArgs);
        // Copied into an ArrayList because a Bundle stores lists, not queues.
        outState.putIntegerArrayList("startupDialogs", new ArrayList<>(startupDialogs));
        outState.putBoolean("firstStart", firstStart);
        outState.putString("whatsNew", whatsNewText);
        // The count is saved only across a rotation, since a closed activity keeps no running
        // tasks.
        if (this.isChangingConfigurations() && pendingUpdates > 0) {
            outState.putInt("updateDataTaskCount", pendingUpdates);
        }
    }

    //----------------------------------------------------------------------------------------------
    // showNextStartupDialog()
    //----------------------------------------------------------------------------------------------
    // Display dialogs up upon startup and handles dialogs that
    // are shown after top dialog is closed
    //----------------------------------------------------------------------------------------------
    public final void showNextStartupDialog() {
        // peek leaves the dialog at the head until OK is pressed, so a rotation saves it and it is
        // shown again.
        Integer dialogID = startupDialogs.peek();
        if (dialogID != null) {
            int thisDialog = dialogID;
            AlertDialog.Builder dialog;
            DialogInterface.OnClickListener positiveListener;

            switch (thisDialog) {
                // What's New information
                case 0: // What's New?
                    // Not cancelable, so the dialog leaves the queue only through the OK button.
                    dialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.whatsNewTitle)
                            .setMessage(this.whatsNewText)
                            .setCancelable(false);
                    positiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Polling before the recursive call prevents the same dialog from
                            // showing again.
                            startupDialogs.poll(); // Remove this dialog
                            showNextStartupDialog(); // Display the next dialog if needed
                        }
                    };
                    break;
                // Show alert asking for location permission that returns user back to app
                case 1:
                    dialog = new AlertDialog.Builder(this)
                            .setTitle( this.getResources().getString(R.string.location_request_title))
                            .setMessage( this.getResources().getString(R.string.location_request_body))
                            .setCancelable(false);
                    positiveListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            startupDialogs.poll(); // Remove this dialog
                            // Request code 1 is what onRequestPermissionsResult checks for.
                            MainActivity.this.requestPermissions(
                                    new String[]{ "android.permission.ACCESS_FINE_LOCATION"},
                                    1);
                            showNextStartupDialog(); // Display the next dialog if needed
                        }
                    };
                    break;
                default:
                    // An unknown id is never polled, so any dialogs queued behind it are not
                    // shown.
                    return;
            }

            dialog.setPositiveButton(R.string.alertOK, positiveListener);
            startupDialog = dialog.create();
            startupDialog.show();
        }
    }

    //----------------------------------------------------------------------------------------------
    // public class DownloadTask extends AsyncTask
    //----------------------------------------------------------------------------------------------
    // downloadType: A flag indicating the kind of download:
    //        1: Download summary data for all groups
    //        2: Download group messages and group data for group (params[1])
    // params[1] = groupId(if downloadType == 2)
    //----------------------------------------------------------------------------------------------
    public static class DownloadTask extends AsyncTask {
        // Use WeakReference to avoid holding a strong reference to the context
        public WeakReference<Context> contextRef;

        public DownloadTask(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public Object doInBackground(Object[] params) {
            Integer[] integerParam = (Integer[]) params;
            Context context = contextRef.get();
            Boolean processedOK = false;

            // The date range comes from "xcfindsharedprefs", not the default preferences, and is 1
            // day when unset.
            SharedPreferences preferences = context.getSharedPreferences("xcfindsharedprefs", Context.MODE_PRIVATE);
            int dateRangeDays = preferences.getInt("dateRange", 1);

            switch (integerParam[0]) {
                case 1: // Downloaded data for all groups
                    try {
                        String url = "https://tracker.example/getindexdatajson.php";
                        // Case 1 reports the parse result. Case 2 reports true once both requests
                        // finish without exception.
                        processedOK = TrackerClient.store(TrackerClient.download(url), contextRef.get(), dateRangeDays);
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                    return processedOK;

                case 2: // Download group messages for group_id (param[1]) [trailing some number of day]
                    int groupID = integerParam[1];
                    try {
                        String url = String.format("https://tracker.example/getmessagesjson.php?groupId=%d&dateRange=%d", groupID, dateRangeDays);
                        // Messages are fetched before group data. An exception in either skips the
                        // rest and returns false.
                        TrackerClient.store(TrackerClient.download(url), contextRef.get(), groupID);
                        // Also update group data (zoom, lat, long, etc.)
                        url = String.format("https://tracker.example/getgroupjson.php?groupId=%d", groupID);
                        TrackerClient.store(TrackerClient.download(url), contextRef.get(), groupID);
                        processedOK = true;
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                    }
                    return processedOK;
            }

            // An unknown download type returns false, which shows the error toast.
            return processedOK;
        }

        @Override
        public void onPostExecute(Object result) {
            // doInBackground always returns a Boolean, so the cast holds.
            if (!(Boolean) result) { // Display error dialog
                Toast.makeText(contextRef.get(), R.string.download_error, Toast.LENGTH_LONG).show();
            }

            // Update pending tasks and update refresh button animation
            pendingUpdates--;
            // The spinner is removed only when the last running task finishes.
            if (refreshItem != null && pendingUpdates == 0) {
                refreshItem.setActionView(null);
            }
        }

        @Override
        public void onPreExecute() {
            // Display refresh button animation
            pendingUpdates++;
            // Before the menu exists only the count rises. onCreateOptionsMenu shows the spinner
            // later.
            if (refreshItem != null) {
                refreshItem.setActionView(new ProgressBar(contextRef.get()));
            }
        }
    }
}
