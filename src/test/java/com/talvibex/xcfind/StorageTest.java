/*
 * Feeds tracker bodies to TrackerClient.store along with a group id, either downloaded from the
 * test tracker or written inline. It then reads rows back through the app's content provider to
 * see which rows a later body keeps, replaces or updates. Each step builds on the rows that the
 * earlier steps left.
 */
package com.talvibex.xcfind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.data.TrackerClient;

import com.talvibex.xcfind.Data.XCFindContentProvider;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** TrackerClient.store's rules, with bodies as the tracker sends them. */
public class StorageTest extends AppTestBase {
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Joins one column of every matching row with commas, sorted by that same column, so the
     * expected strings list values in ascending order. No matching rows give an empty string.
     */
    String column(String uri, String column, String selection, String... args) {
        try (Cursor cursor = context.getContentResolver().query(android.net.Uri.parse(uri), new String[]{column}, selection, args, column)) {
            StringBuilder values = new StringBuilder();
            while (cursor.moveToNext()) {
                values.append(values.length() > 0 ? "," : "").append(cursor.getString(0));
            }
            return values.toString();
        }
    }

    @Test
    public void secondDownloadKeepsViewableAndReplacesMessages() throws Exception {
        String group = TrackerClient.download(tracker.url() + "/getmessagesjson.php?groupId=1&dateRange=7");
        assertTrue(TrackerClient.store(group, context, 1));
        assertTrue(TrackerClient.store(TrackerClient.download(tracker.url() + "/getmessagesjson.php?groupId=2&dateRange=7"), context, 2));
        // Pilot 101's link in group 1 is hidden before group 1 is fetched again, to show that the
        // flag survives the new download.
        ContentValues hidden = new ContentValues();
        hidden.put("VIEWABLE", 0);
        context.getContentResolver().update(XCFindContentProvider.groupsPilotsUri, hidden,
                "GPT_PILOT_ID = ? AND GPT_GROUP_ID = ?", new String[]{"101", "1"});
        int messages = column(XCFindContentProvider.messagesUri.toString(), "TIMESTAMP", null).split(",").length;

        // A one-day range in place of seven, so fewer messages come back for group 1.
        assertTrue(TrackerClient.store(TrackerClient.download(tracker.url() + "/getmessagesjson.php?groupId=1&dateRange=1"), context, 1));
        String links = "content://com.talvibex.xcfind.provider/pilots/groups";
        // Sorting by VIEWABLE puts pilot 101's kept 0 first.
        assertEquals("0,1,1,1", column(links, "VIEWABLE", "GPT_GROUP_ID = ?", "1"));
        assertEquals("1,1,1", column(links, "VIEWABLE", "GPT_GROUP_ID = ?", "2"));
        assertEquals("Anna Keller,Lena Fischer,Marco Bernasconi,Sara Rossi", column(links, "NAME", "GPT_GROUP_ID = ?", "1"));
        // Group 1's pilots now hold only the last day's messages; group 2's own pilots keep theirs.
        assertTrue(column(XCFindContentProvider.messagesUri.toString(), "TIMESTAMP", null).split(",").length < messages);
        // An empty join means pilot 103 has no message rows left.
        assertEquals("", column(XCFindContentProvider.messagesUri.toString(), "MT_PILOT_ID", "MT_PILOT_ID = ?", "103"));
        assertFalse(column(XCFindContentProvider.messagesUri.toString(), "MT_PILOT_ID", "MT_PILOT_ID = ?", "104").isEmpty());
    }

    @Test
    public void indexReplacesGroupsAndGroupObjectUpdatesItsRow() throws Exception {
        // Group 9 exists only until the index download, which replaces the whole groups list with
        // groups 1 and 2.
        assertTrue(TrackerClient.store("{\"groups\":[{\"GROUPID\":9,\"GROUPNAME\":\"Old\"}]}", context, 1));
        assertTrue(TrackerClient.store(TrackerClient.download(tracker.url() + "/getindexdatajson.php"), context, 1));
        String groups = XCFindContentProvider.groupsUri.toString();
        assertEquals("1,2", column(groups, "GROUPID", null));
        // The single group object has no GROUPID, so it updates the row of the id passed, here 2;
        // ZOOM then reads back as the text 12.5.
        assertTrue(TrackerClient.store("{\"group\":{\"GROUPNAME\":\"Renamed\",\"ZOOM\":12.5}}", context, 2));
        assertEquals("Renamed", column(groups, "GROUPNAME", "GROUPID = ?", "2"));
        assertEquals("12.5", column(groups, "ZOOM", "GROUPID = ?", "2"));
        assertFalse(TrackerClient.store("{\"error\":\"unknown\"}", context, 1));
        try {
            // A 404 makes download throw IOException, so nothing reaches store and the groups stay
            // 1 and 2.
            TrackerClient.download(tracker.url() + "/getgroupjson.php?groupId=99");
            fail("404 accepted");
        } catch (IOException expected) {
        }
        assertEquals("1,2", column(groups, "GROUPID", null));
    }
}
