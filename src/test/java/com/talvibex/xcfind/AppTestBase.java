/*
 * Base class for app tests. Each test gets a fresh TrackerServer on a free port, a tracker.url
 * property that points download at it, and cleared static state. Helpers launch MainActivity, open
 * group 1 and poll for results: waitFor alternates running the main looper with short sleeps
 * because downloads finish on other threads. After each test, pending downloads are awaited before
 * the server stops, and the database singleton is closed and cleared so the next test opens a new
 * one.
 */
package com.talvibex.xcfind;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.data.DatabaseHelper;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.RuntimeEnvironment;

import tracker.TrackerServer;

/** Runs the app under Robolectric against the tracker stand-in on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected TrackerServer tracker;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startTracker() throws Exception {
        // These static fields live for the whole JVM, so they are reset here to keep one test's
        // state from leaking into the next.
        MainActivity.pendingUpdates = 0;
        MainActivity.refreshItem = null;
        BitmapDescriptorFactory.factory = null;
        CameraUpdateFactory.factory = null;
        tracker = new TrackerServer(new File("stubs/tracker/tracker-data.json"));
        tracker.start(0);
        // The property is set before any activity is built, so every download in the test goes to
        // this server.
        System.setProperty("tracker.url", tracker.url());
    }

    @After
    public void stopTracker() {
        // Waiting first means no download is still running when the server stops.
        waitForDownloads();
        tracker.stop();
        System.clearProperty("tracker.url");
        if (DatabaseHelper.instance != null) {
            DatabaseHelper.instance.close();
            DatabaseHelper.instance = null;
        }
    }

    /** Launches MainActivity as a user who has seen the startup dialogs: the group list shows. */
    protected MainActivity launch() {
        // Storing version 204 marks the startup dialogs as already seen; commit stores it before
        // the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("version", 204).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting here means the download started by launching has finished before the test sees
        // the activity.
        waitForDownloads();
        return controller.get();
    }

    /** Opens group 1 from the group list and waits for its pilots. */
    protected MainActivity openGroup() {
        return openGroup(launch());
    }

    /** Opens group 1 from the shown group list and waits for its pilots. */
    protected static MainActivity openGroup(MainActivity activity) {
        // Two rows means the fixture's group list is ready; after the click, four rows means group
        // 1's pilots have loaded.
        waitFor(() -> shownList(activity) != null && shownList(activity).getCount() == 2);
        ListView groups = shownList(activity);
        // The list has no child views until it is laid out, so rows is called before getChildAt(0)
        // can be clicked.
        rows(groups);
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        waitForDownloads();
        waitFor(() -> shownList(activity) != null && shownList(activity).getCount() == 4);
        return activity;
    }

    /** Changes preferences while another activity is in front, then returns, as a user does. */
    protected void returnWith(SharedPreferences.Editor change) {
        // Pausing and stopping before the commit, then starting and resuming after it, lets the
        // activity's start and resume steps see the changed preferences.
        controller.pause().stop();
        change.commit();
        controller.start().resume();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(BooleanSupplier condition) {
        // The wait is at most 3000 rounds of a 5 ms sleep, about 15 seconds plus looper time. The
        // final idle and assert give the condition one last check and fail with a message if it is
        // still false.
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    protected static void waitForDownloads() {
        // MainActivity counts its pending downloads in pendingUpdates, so zero means nothing is
        // still in flight.
        waitFor(() -> MainActivity.pendingUpdates == 0);
    }

    /** The shown list in the main content frame whose adapter holds rows. */
    protected static ListView shownList(Activity activity) {
        List<View> lists = new ArrayList<>();
        // The search covers only the main content frame and returns the first shown ListView in
        // depth-first order, or null when none is shown.
        collect(activity.findViewById(R.id.main_content_frame), ListView.class, lists);
        for (View list : lists) {
            if (list.isShown()) {
                return (ListView) list;
            }
        }
        return null;
    }

    /** Lays out the list and returns its row views. */
    protected static List<View> rows(ListView list) {
        // A fixed 480 by 8000 pixel layout makes the list create a view for every row that fits
        // that height, so tests can index rows directly.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    protected static String text(View root, int id) {
        // The id must name a TextView inside root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static <T extends View> void collect(View view, Class<T> type, List<View> out) {
        // The root itself is checked first, then its children recursively, so matches come out in
        // depth-first document order.
        if (type.isInstance(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }
}
