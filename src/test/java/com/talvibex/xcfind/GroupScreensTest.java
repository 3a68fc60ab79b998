/*
 * Drives the group screens of MainActivity: opening a group, the pilot list and its sort, units
 * and date range, the visibility boxes, a pilot's messages, message contact dialogs and back
 * navigation. Each test checks both the views on screen and the rows the provider holds. Helpers
 * read the provider through the application's ContentResolver and read the date range and message
 * filter from the xcfindsharedprefs file. Because downloads and list updates finish
 * asynchronously, tests wait for row counts or list contents before asserting.
 */
package com.talvibex.xcfind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvibex.xcfind.Data.XCFindContentProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The group, its pilots, a pilot's messages, message links and back. */
public class GroupScreensTest extends AppTestBase {
    /**
     * This is the order group 1's four pilots show in with the fixture data and the one-day range;
     * several tests expect the list to return to it.
     */
    static final List<String> BY_TIME = Arrays.asList("Anna Keller", "Marco Bernasconi", "Lena Fischer", "Sara Rossi");

    @Test
    public void groupOpensWithTitleTabsAndPilots() {
        MainActivity activity = launch();
        // Every group's ZOOM is set to 0 before the group opens; afterwards group 1 reads 10,
        // showing that opening the group wrote its row again.
        ContentValues zoom = new ContentValues();
        zoom.put("ZOOM", 0);
        resolver().update(XCFindContentProvider.groupsUri, zoom, null, null);
        openGroup(activity);
        assertEquals("Bernese Oberland XC Open", activity.getTitle().toString());
        ViewGroup tabs = activity.findViewById(R.id.tabs);
        assertEquals(activity.getString(R.string.pilot_tab_title), ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals(activity.getString(R.string.map_tab_title), ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals(BY_TIME, names(activity));
        assertEquals("10", column(XCFindContentProvider.groupsUri, "ZOOM", "GROUPID = 1"));
        // After opening, the provider holds 15 messages in total.
        assertEquals("15", column(XCFindContentProvider.messagesUri, "COUNT(*)", null));
    }

    @Test
    public void pilotRowsFollowSortUnitsAndDateRange() {
        // Pilot sort "1" and imperial units are committed before launch; with these data the order
        // still matches BY_TIME.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_key_pilot_sort", "1").putString("pref_key_units", "1").commit();
        MainActivity a = openGroup();
        assertEquals(BY_TIME, names(a));
        List<View> rows = rows(shownList(a));
        // Each row's icon is identified by the drawable resource its bitmap was created from.
        assertEquals(R.drawable.ic_spot, icon(rows.get(0)));
        assertEquals(R.drawable.ic_delorme, icon(rows.get(1)));
        assertEquals(R.drawable.ic_telegram, icon(rows.get(2)));
        // A row without an altitude hides that view as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, rows.get(0).findViewById(R.id.last_message_alt).getVisibility());
        View marco = rows.get(1);
        assertEquals(View.VISIBLE, marco.findViewById(R.id.last_message_alt).getVisibility());
        // With imperial units the row shows altitude in feet, distance in miles and duration in
        // hours.
        assertEquals("2592 ft", text(marco, R.id.last_message_alt));
        assertEquals("10.81 mi", text(marco, R.id.last_message_dist));
        assertEquals("1.9 hrs.", text(marco, R.id.last_message_dur));
        assertTrue(text(marco, R.id.message_text_time).matches("\\(\\d\\d:\\d\\d\\)"));
        assertTrue(text(marco, R.id.message_marquee).startsWith("Landed at Frutigen station"));
        // A TextView marquee scrolls only while the view is selected, so the row has to select it.
        assertTrue(marco.findViewById(R.id.message_marquee).isSelected());
        assertEquals(View.INVISIBLE, box(a, 2).getVisibility());

        // Each range button stores its span in days under dateRange (48 h is 2, week is 7, 12 h is
        // 1) and starts a download, which is awaited before checking the list.
        a.findViewById(R.id.radioButton48).performClick();
        assertEquals(2, range());
        waitForDownloads();
        // With the two-day range the pilot order changes; switching back to the one-day range at
        // the end restores BY_TIME.
        waitFor(() -> names(a).equals(Arrays.asList("Anna Keller", "Lena Fischer", "Marco Bernasconi", "Sara Rossi")));
        assertEquals(View.VISIBLE, box(a, 1).getVisibility());
        a.findViewById(R.id.radioButtonWk).performClick();
        assertEquals(7, range());
        waitForDownloads();
        a.findViewById(R.id.radioButton12).performClick();
        assertEquals(1, range());
        waitForDownloads();
        waitFor(() -> names(a).equals(BY_TIME));
    }

    @Test
    public void visibilityBoxesWriteViewableOfTheirGroup() {
        // Pilot 101 is first linked to group 2 as well, so the test can show that a box in group 1
        // changes only group 1's link.
        ContentValues link = new ContentValues();
        link.put("GPT_GROUP_ID", 2);
        link.put("GPT_PILOT_ID", 101);
        link.put("VIEWABLE", 1);
        resolver().insert(XCFindContentProvider.groupsPilotsUri, link);
        MainActivity a = openGroup();
        CheckBox all = a.findViewById(R.id.view_all_checkbox);
        assertTrue(all.isChecked());
        box(a, 0).performClick();
        // Clearing one box writes VIEWABLE 0 for group 1 and pilot 101 and unchecks the view-all
        // box, while group 2's link and pilot 102 stay at 1.
        waitFor(() -> viewable(1, 101) == 0 && !all.isChecked());
        assertEquals(1, viewable(2, 101));
        assertEquals(1, viewable(1, 102));
        // The view-all box sets every pilot of group 1 visible on the first click and all four
        // hidden on the second.
        all.performClick();
        waitFor(() -> viewable(1, 101) == 1 && box(a, 0).isChecked());
        all.performClick();
        waitFor(() -> viewable(1, 101) + viewable(1, 102) + viewable(1, 103) + viewable(1, 105) == 0 && !box(a, 1).isChecked());
        // Only the active pilots need to be visible for "view all" to be checked.
        box(a, 0).performClick();
        box(a, 1).performClick();
        // Re-checking the first two rows checks the view-all box even though pilot 103 still has
        // VIEWABLE 0.
        waitFor(() -> viewable(1, 101) + viewable(1, 102) == 2 && all.isChecked());
        assertEquals(0, viewable(1, 103));
    }

    @Test
    public void pilotDetailShowsMessagesAndKeepsOnlyMessagesFilter() {
        // The week range is stored before launch, so the group opens with that radio button
        // already checked.
        setRange(7);
        MainActivity a = openGroup();
        assertEquals(BY_TIME, names(a));
        assertTrue(((Checkable) a.findViewById(R.id.radioButtonWk)).isChecked());
        // The first pilot has 8 messages in the week range; openPilot waits for that count.
        View screen = openPilot(a, 0, 8);
        assertEquals("Anna Keller", text(screen, R.id.pilot_name));
        assertEquals(R.drawable.ic_spot, icon(screen));
        assertEquals("https://share.findmespot.com/shared/faces/viewspots.jsp?glId=0fTqLb3YkP8xW2nVzR5sJ7hA9cD1eG4mU", text(screen, R.id.APIURL));
        List<View> rows = rows(shownList(a));
        View last = rows.get(0);
        assertEquals("OK", text(last, R.id.message_type));
        // Coordinates print as latitude then longitude, each with six decimals.
        assertEquals("46.686000 7.865000", text(last, R.id.message_coordinates));
        ImageView battery = last.findViewById(R.id.battery);
        // The battery icon is identified by the resource its drawable was created from.
        assertEquals(R.drawable.ic_battery_full_green_24dp, shadowOf(battery.getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, last.findViewById(R.id.message_alt).getVisibility());
        assertEquals("7.81 km", text(last, R.id.message_moved));
        assertEquals("34.01 km", text(last, R.id.message_distance));
        assertEquals("31.26 km/h", text(last, R.id.speed));
        assertEquals("1.8 hrs.", text(last, R.id.message_dur));
        assertEquals("Landed safely, all good", text(last, R.id.message_text));
        assertFalse(text(last, R.id.message_time).isEmpty());
        // The oldest row, index 7, is a Track message whose text view is GONE rather than empty.
        assertEquals("Track", text(rows.get(7), R.id.message_type));
        assertEquals("46.710600 7.775000", text(rows.get(7), R.id.message_coordinates));
        assertEquals(View.GONE, rows.get(7).findViewById(R.id.message_text).getVisibility());

        // The show-messages filter cuts the list to 1 row and stores showAllMessages as false; the
        // filter stays checked when the next pilot is opened.
        a.findViewById(R.id.radioButtonShowMessages).performClick();
        waitFor(() -> shownList(a).getCount() == 1);
        assertFalse(prefs().getBoolean("showAllMessages", true));
        // Going back returns to the four-row pilot list before the next pilot is opened.
        back(a);
        screen = openPilot(a, 1, 1);
        assertTrue(((Checkable) screen.findViewById(R.id.radioButtonShowMessages)).isChecked());
        assertEquals("https://share.garmin.com/MarcoBernasconi", text(screen, R.id.APIURL));
        View marco = rows(shownList(a)).get(0);
        assertEquals("Custom", text(marco, R.id.message_type));
        assertEquals("790 m", text(marco, R.id.message_alt));
        assertEquals(View.VISIBLE, marco.findViewById(R.id.message_alt).getVisibility());
        assertEquals(View.GONE, marco.findViewById(R.id.battery).getVisibility());
        back(a);
        screen = openPilot(a, 2, 2);
        // The third pilot has no stored address, so the field is empty.
        assertEquals("", text(screen, R.id.APIURL));
        assertEquals(R.drawable.ic_telegram, icon(screen));
        assertEquals("Help", text(rows(shownList(a)).get(0), R.id.message_type));
        assertEquals("Custom", text(rows(shownList(a)).get(1), R.id.message_type));
    }

    @Test
    public void messageLinksOpenDialogRowsThatViewTheLink() {
        // With the two-day range, the second pilot has 7 messages.
        setRange(2);
        MainActivity a = openGroup();
        openPilot(a, 1, 7);
        // Clicking a message opens an alert dialog that lists one action for each piece of contact
        // information found in the message.
        Dialog d = clickMessage(a, 0);
        assertEquals("Marco Bernasconi", text(d.getWindow().getDecorView(), R.id.pilot_name));
        assertEquals(Arrays.asList("Call", "Text", "Email", "View"), actions(d));
        // Call and Text both start ACTION_VIEW intents, with tel and sms URIs built from the same
        // number.
        Intent call = clickLink(a, d, 0);
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:+15550104477", call.getDataString());
        assertEquals("sms:+15550104477", clickLink(a, d, 1).getDataString());
        back(a);
        openPilot(a, 2, 5);
        d = clickMessage(a, 0);
        assertEquals(Arrays.asList("Email"), actions(d));
        // An email address opens a mailto intent, and a web address opens itself through View.
        assertEquals("mailto:lena.fischer@example.com", clickLink(a, d, 0).getDataString());
        d = clickMessage(a, 1);
        assertEquals(Arrays.asList("View"), actions(d));
        assertEquals("https://example.org/live/lena", clickLink(a, d, 0).getDataString());
        back(a);
        openPilot(a, 0, 8);
        // clickMessage resets the shadow first, so null here means these messages opened no
        // dialog.
        assertNull(clickMessage(a, 0));
        assertNull(clickMessage(a, 1));
    }

    @Test
    public void backGoesFromPilotToGroupToPilotsTabToGroupList() {
        MainActivity a = openGroup();
        openPilot(a, 0, 8);
        // Going back from a pilot returns to the group with its title intact.
        back(a);
        assertEquals("Bernese Oberland XC Open", a.getTitle().toString());
        ViewPager pager = a.findViewById(R.id.pager);
        ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // While the map tab is showing, back moves the pager to the pilot tab instead of leaving
        // the group.
        a.onBackPressed();
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(BY_TIME, names(a));
        // With the group rows deleted, the list getting back to two rows after back shows that the
        // groups were downloaded again, and the fragment back stack is then empty.
        resolver().delete(XCFindContentProvider.groupsUri, null, null);
        a.onBackPressed();
        waitForDownloads();
        waitFor(() -> shownList(a) != null && shownList(a).getCount() == 2);
        assertEquals(a.getString(R.string.group_list_title), a.getTitle().toString());
        assertEquals(0, a.getFragmentManager().getBackStackEntryCount());
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static SharedPreferences prefs() {
        // These are the app's own preferences, a separate file from the default preferences that
        // hold units and sort.
        return RuntimeEnvironment.getApplication().getSharedPreferences("xcfindsharedprefs", Context.MODE_PRIVATE);
    }

    private static void setRange(int days) {
        prefs().edit().putInt("dateRange", days).commit();
    }

    private static int range() {
        // Returns 0 when no range has been stored.
        return prefs().getInt("dateRange", 0);
    }

    /** Clicks a pilot row, waits for its messages and returns the detail screen. */
    private static View openPilot(MainActivity a, int row, int messages) {
        // The wait ends only when the list holds exactly the expected number of messages, so
        // callers pass the count for the current range and filter.
        click(shownList(a), row);
        waitFor(() -> shownList(a).getCount() == messages);
        return a.findViewById(R.id.main_content_frame);
    }

    private static void back(MainActivity a) {
        a.onBackPressed();
        // The pilot list is back when the shown list again holds group 1's four pilots.
        waitFor(() -> shownList(a) != null && shownList(a).getCount() == 4);
    }

    private static void click(ListView list, int row) {
        // Laying out first makes sure the row view exists to pass to performItemClick.
        rows(list);
        list.performItemClick(list.getChildAt(row), row, 0);
        idle();
    }

    private static Dialog clickMessage(MainActivity a, int row) {
        // Resetting means the result is null unless this click opened a new alert dialog.
        ShadowAlertDialog.reset();
        click(shownList(a), row);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<View> links(Dialog d) {
        List<View> out = new ArrayList<>();
        collect(d.getWindow().getDecorView(), TextView.class, out);
        // Only TextViews with the contact_action id are kept, in tree order, which matches the
        // order of the dialog's actions.
        out.removeIf(v -> v.getId() != R.id.contact_action);
        return out;
    }

    private static List<String> actions(Dialog d) {
        List<String> out = new ArrayList<>();
        for (View v : links(d)) {
            out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    private static Intent clickLink(MainActivity a, Dialog d, int i) {
        ((View) links(d).get(i).getParent().getParent()).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static CheckBox box(MainActivity a, int row) {
        return rows(shownList(a)).get(row).findViewById(R.id.visibility_box);
    }

    private static int viewable(int group, int pilot) {
        // The value is read from the pilot and group view as text and parsed, so it is 0 or 1 for
        // the given group and pilot.
        return Integer.parseInt(column(XCFindContentProvider.pilotsGroupsUri, "VIEWABLE",
                "GPT_GROUP_ID = " + group + " AND PILOTID = " + pilot));
    }

    private static int icon(View root) {
        ImageView image = root.findViewById(R.id.imageView);
        // The image must hold a BitmapDrawable; its bitmap records the resource it was created
        // from.
        return shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    private static List<String> names(MainActivity a) {
        List<String> out = new ArrayList<>();
        for (View r : rows(shownList(a))) {
            out.add(text(r, R.id.pilot_name));
        }
        return out;
    }

    private static String column(Uri uri, String column, String where) {
        // Only the first row's first column is read; try-with-resources closes the cursor.
        try (Cursor c = resolver().query(uri, new String[]{column}, where, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
