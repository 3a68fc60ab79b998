/*
 * Drives a group's map tab and checks the drawn tracks, markers, camera moves, selection arrows,
 * info window, directions intent, map type and preference changes. openMap must run first, because
 * it sets a, mf and map, and every helper below reads them. The helpers click views or tap
 * markers, then idle, then read back polylines, markers and camera state as strings or values for
 * the tests to compare. Hiding the first row's pilot in openMap leaves two visible pilots, and the
 * indices used in most tests assume that.
 */
package com.talvibex.xcfind;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import app.ui.MapFragment;
import c.b.a.a.g.b_2;
import c.b.a.a.g.g.d;
import c.b.a.a.g.g.g;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.talvibex.xcfind.Data.XCFindContentProvider;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tracker.TrackerServer;

/** Group 1's Map tab for 2 days with Anna Keller made invisible: Marco Bernasconi's and Lena Fischer's tracks. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTabTest extends AppTestBase {
    /**
     * Activity opened by openMap; the helpers read views from it, so they fail with a null
     * reference until openMap has run.
     */
    MainActivity a;
    MapFragment mf;
    /**
     * The fragment's googleMap, captured only after drawing has finished; assertions read its
     * polylines, markers, camera and infoWindowMarker.
     */
    b_2 map;

    void openMap(boolean hideAnna) {
        a = openGroup();
        // Clicks radioButton48 and waits for the downloads, so every pilot row exists before the
        // first row is touched.
        a.findViewById(R.id.radioButton48).performClick();
        waitForDownloads();
        // Clicking the first row's visibility box hides that pilot, which is why the expected name
        // list then drops its first entry.
        if (hideAnna) rows(shownList(a)).get(0).findViewById(R.id.visibility_box).performClick();
        ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(1).performClick();
        // The MapFragment can sit inside a child fragment manager, so find searches recursively
        // instead of asking the top manager only.
        mf = find(a.getFragmentManager());
        // The wait needs the map ready, the expected pilot order and one polyline per pilot;
        // without the polyline count, assertions could run before the tracks were drawn.
        waitFor(() -> mf.googleMap != null && names().equals(hideAnna ? "Marco,Lena," : "Anna,Marco,Lena,")
                && mf.googleMap.polylines.size() == mf.pilots.size());
        map = mf.googleMap;
    }

    /**
     * Depth-first: a fragment is returned if it is a MapFragment, otherwise its child manager is
     * searched; returns null when no depth holds one.
     */
    static MapFragment find(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            MapFragment m = f instanceof MapFragment ? (MapFragment) f : find(f.getChildFragmentManager());
            if (m != null) return m;
        }
        return null;
    }

    /**
     * Builds comma-terminated first names in pilot order, trailing comma included; two pilots give
     * two names, each followed by a comma.
     */
    String names() {
        String s = "";
        for (MapFragment.PilotTrack p : mf.pilots) s += p.name.split(" ")[0] + ",";
        return s;
    }

    /** The title switcher's text (Robolectric's ViewAnimator shadow keeps the switcher writing its child 1). */
    String title() {
        return ((TextView) ((ViewGroup) a.findViewById(R.id.switcher)).getChildAt(1)).getText().toString();
    }

    /**
     * Idling after the click runs the work it posted, so the next assertion sees the updated
     * state.
     */
    void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Only valid after a bounds camera move; after a position move the value is a CameraPosition
     * and this cast throws ClassCastException.
     */
    LatLngBounds bounds() {
        return (LatLngBounds) map.camera.value();
    }

    Bitmap icon(int marker) {
        return map.markers.get(marker).options.e.bitmap();
    }

    /**
     * Returns null for a view that isn't VISIBLE, so a hidden field can be checked with
     * assertNull.
     */
    String window(int id) {
        View v = map.infoWindowMarker.infoWindow.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
    }

    /** The title and each track: red (width 15, on top) or blue (width 10). */
    String sel() {
        String s = title();
        // A track counts as red only if colour, width 15 and zIndex 1 all match, and blue only
        // with width 10 and zIndex 0; any mix gives " ?", so a half-applied highlight fails the
        // comparison. With the first of two pilots selected the result is the title plus " red
        // blue".
        for (g p : map.polylines) {
            s += p.color == 0xFFFF0000 && p.width == 15 && p.zIndex == 1 ? " red"
                    : p.color == 0xFF0000FF && p.width == 10 && p.zIndex == 0 ? " blue" : " ?";
        }
        return s;
    }

    void tap(int marker) {
        // Goes through the map's marker click, then idles so selection, camera and info window
        // have all updated.
        map.clickMarker(map.markers.get(marker));
        idle();
    }

    void installMaps() throws Exception {
        // Registers an activity in the maps package that handles VIEW with the http scheme, so the
        // directions intent can resolve; before this the app shows its "Can't find" toast.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "Maps");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(maps);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(maps, filter);
    }

    /** Taps the directions button (and a dialog button) and returns the opened directions' target. */
    String directions(int dialogButton) {
        // A dialogButton of 0 means no dialog is expected, because a preference already picked the
        // target; otherwise the given button chooses it.
        click(R.id.map_directions_button);
        if (dialogButton != 0) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(dialogButton).performClick();
            idle();
        }
        // Checks the intent targets the maps package and strips the directions URL prefix, leaving
        // "lat,lng".
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", i.getPackage());
        return i.getDataString().replace("http://maps.google.com/maps?f=d&daddr=", "");
    }

    SharedPreferences.Editor prefs() {
        // Not committed here; the caller passes the editor to returnWith.
        return PreferenceManager.getDefaultSharedPreferences(a).edit();
    }

    @Test
    public void tracksOfVisiblePilotsAndCameraOnThem() {
        openMap(true);
        // Hiding leaves two tracks with 7 and 5 points, all drawn blue at width 10 because nothing
        // is selected yet.
        assertEquals(7, map.polylines.get(0).points.size());
        assertEquals(5, map.polylines.get(1).points.size());
        for (g p : map.polylines) {
            assertEquals(0xFF0000FF, p.color);
            assertEquals(10f, p.width, 0);
        }
        String marks = "";
        // Each marker gives the first word of d() plus its e() value: the first pilot has two
        // markers and the second three, so indices 0 and 2 are the label markers and 3 and 4 are
        // the second pilot's message markers.
        for (d m : map.markers) marks += m.d().split(" ")[0] + m.e() + ",";
        assertEquals("Marco1.0,Marco5.0,Lena1.0,Lena6.0,Lena5.0,", marks);
        // Label icons are the pilots' initials from createLabelBitmap, and the two labels must
        // differ.
        assertTrue(icon(0).sameAs(MapFragment.createLabelBitmap(mf, "MB", true)));
        assertTrue(icon(2).sameAs(MapFragment.createLabelBitmap(mf, "LF", true)));
        assertFalse(icon(0).sameAs(icon(2)));
        assertTrue(icon(3).sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.ic_message_help)));
        assertTrue(icon(4).sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.ic_message)));
        assertTrue(map.cameraAnimated);
        // The animated bounds enclose both visible tracks.
        assertEquals(new LatLngBounds(new LatLng(46.588, 7.648), new LatLng(46.7106, 8.131)), bounds());

        // The map's tiles finish loading after the tracks are drawn: tracks and camera stay.
        map.loadedCallback.a();
        assertEquals(2, map.polylines.size());
        assertEquals(5, map.markers.size());
        assertEquals(new LatLngBounds(new LatLng(46.588, 7.648), new LatLng(46.7106, 8.131)), bounds());

        // The group's saved position reloads and redraws the same tracks: each pilot holds only the new markers.
        d label = map.markers.get(0);
        a.getContentResolver().notifyChange(XCFindContentProvider.groupsUri, null);
        waitFor(() -> map.markers.size() == 5 && map.markers.get(0) != label);
        // After the redraw the second pilot owns exactly markers 2–4 and polyline 1, so no stale
        // markers stay in its lists.
        assertEquals(map.markers.subList(2, 5), mf.pilots.get(1).markers);
        assertEquals(map.polylines.subList(1, 2), mf.pilots.get(1).polylines);

        // "View all" ticked, then unticked: no visible pilot, and the camera goes to the group's saved position.
        a.findViewById(R.id.view_all_checkbox).performClick();
        a.findViewById(R.id.view_all_checkbox).performClick();
        waitFor(() -> map.polylines.isEmpty());
        assertTrue(map.markers.isEmpty());
        // With no visible pilot the camera jumps without animation to the saved position at zoom
        // 10.
        assertFalse(map.cameraAnimated);
        assertEquals(new CameraPosition(new LatLng(46.665, 7.86), 10, 0, 0), map.camera.value());
    }

    @Test
    public void arrowsStepThroughPilotsAndNoSelection() {
        openMap(true);
        // The first right press selects the first pilot: its track turns red, its first marker's
        // e() becomes 3, and the bounds shrink to its track alone (east edge 7.775 instead of
        // 8.131).
        click(R.id.rightButton);
        assertEquals("Marco Bernasconi red blue", sel());
        assertEquals(3f, map.markers.get(0).e(), 0);
        assertEquals(new LatLngBounds(new LatLng(46.588, 7.648), new LatLng(46.7106, 7.775)), bounds());
        assertEquals(View.VISIBLE, a.findViewById(R.id.map_directions_button).getVisibility());
        click(R.id.rightButton);
        assertEquals("Lena Fischer blue red", sel());
        assertEquals(1f, map.markers.get(0).e(), 0);
        // After the last pilot comes "No selection", with every track blue and the directions
        // button GONE. Left from there goes back to the last pilot, and two more lefts reach no
        // selection again, so the cycle is each pilot, then no selection.
        click(R.id.rightButton);
        assertEquals("No selection blue blue", sel());
        assertEquals(View.GONE, a.findViewById(R.id.map_directions_button).getVisibility());
        click(R.id.leftButton);
        assertEquals("Lena Fischer blue red", sel());
        click(R.id.leftButton);
        click(R.id.leftButton);
        assertEquals("No selection blue blue", sel());
    }

    @Test
    public void markerClickSelectsPointAndShowsInfoWindow() {
        openMap(true);
        // Marker 1 is the first pilot's second marker; tapping it selects that pilot and animates
        // the camera to the marker's point rather than to bounds.
        tap(1);
        assertEquals("Marco Bernasconi red blue", sel());
        assertTrue(map.cameraAnimated);
        assertEquals(new LatLng(46.588, 7.648), map.camera.value());
        assertSame(map.markers.get(1), map.infoWindowMarker);
        assertEquals(7f, map.markers.get(1).e(), 0);
        assertEquals("Marco Bernasconi", window(R.id.name));
        assertEquals(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
                .format(mf.pilots.get(0).points.get(0).timestamp), window(R.id.time));
        // The six info window fields are joined with "|", so one assertion covers them all.
        assertEquals("2.43 km|9.72 km/h|17.39 km|1.9 hrs.|Low|790 m",
                window(R.id.moved_dist) + "|" + window(R.id.speed) + "|" + window(R.id.track_length) + "|"
                + window(R.id.track_duration) + "|" + window(R.id.battery) + "|" + window(R.id.altitude));
        assertTrue(window(R.id.message_text).startsWith("Landed at Frutigen"));

        // Lena's help point has no battery state; Marco's marker drops back.
        tap(3);
        assertEquals("Lena Fischer blue red", sel());
        assertEquals(5f, map.markers.get(1).e(), 0);
        assertNull(window(R.id.battery));
        assertNull(window(R.id.battery_title));
        assertEquals("1300 m", window(R.id.altitude));
    }

    @Test
    public void directionsDialogChoosesNewestOrSelectedPoint() throws Exception {
        openMap(true);
        // Marker 4 belongs to the second pilot. Before installMaps no activity handles the intent,
        // so the negative button only raises the toast and nothing starts.
        tap(4);
        click(R.id.map_directions_button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Can't find Google Map Application", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        installMaps();
        // With the maps activity registered, the two dialog buttons lead to two different points,
        // the same two that pref_key_directions_to_last values 0 and 1 give in the preferences
        // test.
        assertEquals("46.624,8.041", directions(DialogInterface.BUTTON_POSITIVE));
        assertEquals("46.618,8.095", directions(DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void mapTypeSpinnerSetsTypes() {
        openMap(false);
        Spinner types = a.findViewById(R.id.map_type);
        // Positions 0–3 map to map types 1–4. Starting from 3 and counting down means no selection
        // repeats the one before it.
        for (int i = 3; i >= 0; i--) {
            types.setSelection(i);
            idle();
            assertEquals(i + 1, map.mapType);
        }
    }

    @Test
    public void preferencesApplyOnReturn() throws Exception {
        // The permission is granted before opening, so my-location starts enabled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openMap(true);
        installMaps();
        assertTrue(map.myLocationEnabled);
        tap(4);
        // Units value "1" re-renders the open info window in mi and mph.
        returnWith(prefs().putString("pref_key_units", "1"));
        assertEquals("1.96 mi|5.89 mph", window(R.id.moved_dist) + "|" + window(R.id.speed));

        // Sort "1" puts the second pilot first. That pilot stays selected and red, and its tapped
        // marker moves from index 4 to 2 because its three markers now come first. Directions
        // value "0" skips the dialog.
        returnWith(prefs().putString("pref_key_pilot_sort", "1").putString("pref_key_directions_to_last", "0")
                .putBoolean("pref_key_show_my_location", false));
        waitFor(() -> names().equals("Lena,Marco,"));
        assertEquals("Lena Fischer red blue", sel());
        assertSame(map.markers.get(2), map.infoWindowMarker);
        assertFalse(map.myLocationEnabled);
        assertEquals("46.624,8.041", directions(0));

        returnWith(prefs().putString("pref_key_directions_to_last", "1"));
        assertEquals("46.618,8.095", directions(0));
    }

    @Test
    public void singlePointTrackIsPadded() throws Exception {
        // Copies the stub data with the second pilot reduced to a single point at 46.5, 7.5,
        // restarts the tracker server on the copy and points tracker.url at it, all before openMap
        // reads the data.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/tracker/tracker-data.json").toPath())));
        data.getJSONArray("pilots").getJSONObject(1).put("points", new JSONArray("[[200, 46.5, 7.5, 900, 2, 0]]"));
        File file = File.createTempFile("tracker", ".json");
        Files.write(file.toPath(), data.toString().getBytes());
        tracker.stop();
        tracker = new TrackerServer(file);
        tracker.start(0);
        System.setProperty("tracker.url", tracker.url());
        openMap(true);
        click(R.id.rightButton);
        assertEquals("Marco Bernasconi red blue", sel());
        // A single point would give bounds of zero size; two bound values sit 0.005 either side of
        // 46.5, while the two compared with 7.5 stay equal to it.
        assertEquals(46.495, bounds().b.b, 1e-9);
        assertEquals(46.505, bounds().c.b, 1e-9);
        assertEquals(7.5, bounds().c.c, 1e-9);
        assertEquals(7.5, bounds().b.c, 1e-9);
    }
}
