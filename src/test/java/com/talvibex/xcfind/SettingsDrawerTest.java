/*
 * Checks the navigation drawer, the settings screen, and preferences taking effect when the user
 * comes back to the main activity. clickNav() presses the toolbar's first ImageButton and item()
 * clicks a drawer entry by position: entry 0 goes back to the groups and entry 1 starts
 * SettingsActivity. Up and UpCompat are Robolectric shadows that store navigateUpTo's Intent in
 * Up.to instead of navigating, so the settings test can check where Up leads.
 */
package com.talvibex.xcfind;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Preferences on return (pilot list and detail), the settings screen and the drawer. */
public class SettingsDrawerTest extends AppTestBase {

    /**
     * Works for any activity with a toolbar: on the main screen the first button opens the drawer,
     * and on settings it is Up.
     */
    static void clickNav(Activity a) {
        List<View> b = new ArrayList<>();
        collect(a.findViewById(R.id.toolbar), ImageButton.class, b);
        b.get(0).performClick();
        idle();
    }

    /**
     * Position i counts nav_view's direct children: 0 reopens the groups and 1 starts settings.
     */
    static void item(MainActivity a, int i) {
        ((ViewGroup) a.findViewById(R.id.nav_view)).getChildAt(i).performClick();
        idle();
    }

    @Test
    public void drawerOpensGroupsAndSettingsAndClosesOnBack() {
        MainActivity activity = openGroup();
        // Opens the first pilot's messages, eight rows.
        shownList(activity).performItemClick(rows(shownList(activity)).get(0), 0, 0);
        waitFor(() -> shownList(activity).getCount() == 8);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        clickNav(activity);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        // Back closes the open drawer without leaving the list, so the count stays at 8.
        activity.onBackPressed();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(8, shownList(activity).getCount());
        clickNav(activity);
        item(activity, 0);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        waitForDownloads();
        waitFor(() -> shownList(activity) != null && shownList(activity).getCount() == 2);
        assertEquals("Groups", activity.getTitle().toString());
        clickNav(activity);
        item(activity, 1);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The host does not carry out navigateUpTo: record where Up goes. */
    @Implements(Activity.class)
    public static class Up extends ShadowActivity {
        /**
         * Static, so the test can read it after the shadowed call returns.
         */
        static Intent to;

        @Implementation
        protected boolean navigateUpTo(Intent i) {
            to = i;
            return true;
        }
    }

    /** The host keeps the shadow that an earlier test chose for the instrumented base class: Up shadows it too. */
    @Implements(AppCompatActivity.class)
    public static class UpCompat extends Up {
    }

    @Test
    @Config(shadows = {Up.class, UpCompat.class})
    public void settingsShowsSummariesAndAsksForLocation() {
        String loc = "pref_key_show_my_location";
        // The location switch starts off, so clicking it later asks for permission.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(loc, false).commit();
        MainActivity main = launch();
        clickNav(main);
        item(main, 1);
        // The started intent is only recorded, so the test builds the SettingsActivity from it
        // itself.
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        PreferenceFragment f = (PreferenceFragment) s.getFragmentManager().findFragmentById(R.id.settingFragmentContainer);
        ListView list = f.getView().findViewById(android.R.id.list);
        rows(list);
        String[] keys = {"pref_key_map_type", "pref_key_pilot_sort", "pref_key_units", "pref_key_directions_to_last"};
        String[] was = {"Normal", "Newest message first", "Metric", "Ask each time"};
        // For the four list preferences in rows 0–3, the summary starts as the current entry and,
        // after choice 1 in the dialog, becomes entry 1; the units row, for example, goes from
        // "Metric" to its second entry.
        for (int i = 0; i < 4; i++) {
            ListPreference p = (ListPreference) f.findPreference(keys[i]);
            assertEquals(was[i], p.getSummary());
            list.performItemClick(list.getChildAt(i), i, i);
            idle();
            ListView choices = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
            choices.performItemClick(null, 1, 1);
            idle();
            assertEquals(p.getEntries()[1], p.getSummary());
        }
        SwitchPreference sw = (SwitchPreference) f.findPreference(loc);
        list.performItemClick(list.getChildAt(4), 4, 4);
        idle();
        // The switch asks for permission with request code 0; a denial leaves the switch and the
        // stored value off, and a grant turns both on.
        assertEquals(0, shadowOf(s).getLastRequestedPermission().requestCode);
        s.onRequestPermissionsResult(0, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(sw.isChecked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(s).getBoolean(loc, true));
        list.performItemClick(list.getChildAt(4), 4, 4);
        s.onRequestPermissionsResult(0, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(sw.isChecked());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(s).getBoolean(loc, false));
        // Home-as-up is enabled, so clickNav on settings presses Up, which the shadow records as
        // an intent to MainActivity.
        assertTrue((s.getActionBar().getDisplayOptions() & android.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        clickNav(s);
        assertEquals(MainActivity.class.getName(), Up.to.getComponent().getClassName());
    }

    @Test
    public void changedPreferencesTakeEffectOnReturn() {
        // Written to the named prefs file before opening, separate from the default preferences
        // that prefs() edits.
        RuntimeEnvironment.getApplication().getSharedPreferences("xcfindsharedprefs", 0).edit().putInt("dateRange", 2).commit();
        MainActivity a = openGroup();
        View anna = rows(shownList(a)).get(0);
        assertEquals(View.VISIBLE, anna.findViewById(R.id.message_marquee).getVisibility());
        assertEquals("Marco Bernasconi", text(rows(shownList(a)).get(1), R.id.pilot_name));
        // Units "1" makes distances end in " mi", sort "1" moves the other pilot to the second
        // row, and scroll_message false hides the marquee.
        returnWith(prefs().putString("pref_key_units", "1").putString("pref_key_pilot_sort", "1")
                .putBoolean("pref_key_scroll_message", false));
        waitFor(() -> text(rows(shownList(a)).get(1), R.id.pilot_name).equals("Lena Fischer"));
        anna = rows(shownList(a)).get(0);
        assertTrue(text(anna, R.id.last_message_dist).endsWith(" mi"));
        assertEquals(View.GONE, anna.findViewById(R.id.message_marquee).getVisibility());
        shownList(a).performItemClick(anna, 0, 0);
        waitFor(() -> shownList(a).getCount() == 8);
        assertTrue(text(rows(shownList(a)).get(0), R.id.message_distance).endsWith(" mi"));
        // After showAllTracks is set to false the open pilot's list drops from 8 rows to 1, and
        // units "0" brings back km.
        returnWith(prefs().putString("pref_key_units", "0").putBoolean("pref_key_showAllTracks", false));
        waitFor(() -> shownList(a).getCount() == 1);
        assertTrue(text(rows(shownList(a)).get(0), R.id.message_distance).endsWith(" km"));
    }

    /**
     * Default preferences of the controller's current activity, left uncommitted for returnWith.
     */
    SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(controller.get()).edit();
    }
}
