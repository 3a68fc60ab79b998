/*
 * Exercises the content provider through the application's ContentResolver: inserts, joined
 * queries, updates, deletes, rejected URIs, batch commit and notification, and rebuilding the
 * database on a version change. values() builds ContentValues from alternating pairs and count()
 * returns a query's row count. notified() lists, in order, the URIs the Robolectric resolver
 * recorded, so tests compare the tail of that list or how often each URI appears.
 */
package com.talvibex.xcfind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.data.DatabaseHelper;

import com.talvibex.xcfind.Data.XCFindContentProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

public class ProviderTest extends AppTestBase {
    final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Pairs alternate key then value, and every value is stored as its String.valueOf text (7
     * becomes "7"); an odd-length array throws ArrayIndexOutOfBoundsException on the last key.
     */
    ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return values;
    }

    int count(Uri uri, String selection, String... args) {
        // try-with-resources closes the cursor once it has been counted.
        try (Cursor cursor = resolver.query(uri, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    List<Uri> notified() {
        List<Uri> uris = new ArrayList<>();
        for (ShadowContentResolver.NotifiedUri notified : shadowOf(resolver).getNotifiedUris()) {
            uris.add(notified.uri);
        }
        return uris;
    }

    @Test
    public void queryInsertUpdateDeleteThroughJoins() {
        // Pilot 7 is linked to group 1 as viewable, then gets a message; the message insert
        // notifies messagesUri and then the joined messagesPilotsUri.
        resolver.insert(XCFindContentProvider.pilotsUri, values("PILOTID", 7, "NAME", "Ann"));
        resolver.insert(XCFindContentProvider.groupsPilotsUri, values("GPT_GROUP_ID", 1, "GPT_PILOT_ID", 7, "VIEWABLE", 1));
        resolver.insert(XCFindContentProvider.messagesUri, values("MT_PILOT_ID", 7, "TIMESTAMP", 5));
        assertEquals(List.of(XCFindContentProvider.messagesUri, XCFindContentProvider.messagesPilotsUri),
                notified().subList(notified().size() - 2, notified().size()));
        assertEquals(1, count(XCFindContentProvider.pilotsGroupsUri, "GPT_GROUP_ID = ?", "1"));
        assertEquals(1, count(XCFindContentProvider.messagesPilotsUri, "GPT_GROUP_ID = ? AND VIEWABLE = ?", "1", "1"));
        // Clearing VIEWABLE on the one link row hides the message from the joined query filtered
        // on VIEWABLE = 1.
        assertEquals(1, resolver.update(XCFindContentProvider.groupsPilotsUri, values("VIEWABLE", 0), "GPT_PILOT_ID = ?", new String[]{"7"}));
        assertEquals(0, count(XCFindContentProvider.messagesPilotsUri, "VIEWABLE = ?", "1"));
        assertEquals(1, resolver.delete(XCFindContentProvider.messagesUri, null, null));
        assertEquals(0, count(XCFindContentProvider.messagesUri, null));
        // Querying pilotsUri and inserting through a join URI must both throw
        // IllegalArgumentException.
        try {
            resolver.query(XCFindContentProvider.pilotsUri, null, null, null, null);
            fail("unknown URI accepted");
        } catch (IllegalArgumentException expected) {
        }
        try {
            resolver.insert(XCFindContentProvider.pilotsGroupsUri, values("NAME", "x"));
            fail("join URI written");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void batchNotifiesEachUriOnceAfterCommit() throws Exception {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            operations.add(ContentProviderOperation.newInsert(XCFindContentProvider.groupsUri).withValue("GROUPID", i).build());
            operations.add(ContentProviderOperation.newInsert(XCFindContentProvider.messagesUri).withValue("MT_PILOT_ID", i).build());
        }
        // Cleared so only the batch's own notifications are counted.
        shadowOf(resolver).getNotifiedUris().clear();
        resolver.applyBatch("com.talvibex.xcfind.provider", operations);
        List<Uri> uris = notified();
        // Six inserts into two tables yield four notifications, each table URI and its joined URI
        // once, not once per operation.
        assertEquals(4, uris.size());
        for (Uri uri : List.of(XCFindContentProvider.groupsUri, XCFindContentProvider.pilotsGroupsUri,
                XCFindContentProvider.messagesUri, XCFindContentProvider.messagesPilotsUri)) {
            assertEquals(1, Collections.frequency(uris, uri));
        }
        assertEquals(3, count(XCFindContentProvider.groupsUri, null));

        // A failed batch leaves nothing behind, and later single writes notify again.
        operations.add(ContentProviderOperation.newUpdate(XCFindContentProvider.groupsUri).withValue("NOSUCHCOLUMN", 1).build());
        try {
            resolver.applyBatch("com.talvibex.xcfind.provider", operations);
            fail("failed batch applied");
        } catch (Exception expected) {
        }
        assertEquals(3, count(XCFindContentProvider.groupsUri, null));
        shadowOf(resolver).getNotifiedUris().clear();
        // After the failed batch a single insert notifies straight away: groups first, then its
        // join.
        resolver.insert(XCFindContentProvider.groupsUri, values("GROUPID", 9));
        assertEquals(List.of(XCFindContentProvider.groupsUri, XCFindContentProvider.pilotsGroupsUri), notified());
    }

    @Test
    public void versionChangeRecreatesTablesEmpty() {
        // A row inserted first, so an empty table later shows the rows were dropped.
        resolver.insert(XCFindContentProvider.groupsUri, values("GROUPID", 1));
        SQLiteDatabase db = DatabaseHelper.instance.getWritableDatabase();
        // Stamping version 2 and closing the shared helper makes the new helper's open see a
        // version different from its own.
        db.setVersion(2);
        DatabaseHelper.instance.close();
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        try (Cursor cursor = helper.getReadableDatabase().query("GROUPS", null, null, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
        helper.close();
    }
}
