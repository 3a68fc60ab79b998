/*
 * Downloads tracker responses over HTTP and writes them into the content provider as a single
 * batch of operations. download swaps the address prefix when the system property tracker.url is
 * set, so the same call can reach a server on this machine. store parses the body and picks one of
 * three shapes by its keys: a groups index, a group's pilots with messages, or one group object.
 * For each shape it builds ContentProviderOperations whose column values come from values. The
 * pilots shape first reads the existing pilot and group links, so the batch it builds reflects the
 * database as it stood at that query.
 */
package app.data;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.RemoteException;

import com.talvibex.xcfind.Data.XCFindContentProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The tracker download and its storage through the provider.
 */
public final class TrackerClient {

    /**
     * download compares every URL against this prefix; a URL that does not start with it is
     * requested unchanged even when tracker.url is set.
     */
    public static final String BASE_URL = "https://tracker.example";

    /**
     * Returns the body of a tracker URL. The system property tracker.url, when set, stands in place
     * of the tracker's address.
     */
    public static String download(String url) throws IOException {
        // Only the BASE_URL prefix is replaced; the path and query after it are kept, so the same
        // endpoints are requested on whichever host the property names.
        String tracker = System.getProperty("tracker.url");
        if (tracker != null && url.startsWith(BASE_URL)) {
            url = tracker + url.substring(BASE_URL.length());
        }
        // openConnection sends nothing yet; the request goes out when getResponseCode is first
        // called.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200, such as 204 or 404, becomes an IOException that names the
            // code and the URL, and no body is read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            // The whole body is read into memory and decoded as UTF-8; try-with-resources closes
            // the stream before the finally block disconnects.
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            // This runs on every path, including the status failure above.
            connection.disconnect();
        }
    }

    /**
     * Stores a tracker response through the provider in one batch: the group index replaces the
     * groups; a group's pilots are upserted and linked (new links visible, existing links keep
     * VIEWABLE) and its messages replaced; a group object updates its row. Returns whether the body
     * held a response it knows.
     */
    public static boolean store(String json, Context context, int id) throws JSONException, IOException {
        // Malformed JSON throws here, before any operation exists, so nothing is written to the
        // provider.
        JSONObject body = new JSONObject(json);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The id in text form serves as the selection argument for both the message delete and the
        // group update.
        String groupId = String.valueOf(id);
        // The key checks run in this order, so a body that has "groups" is always treated as the
        // index whatever else it holds, and the pilots branch needs both "pilots" and "messages".
        if (body.has("groups")) {
            // The delete of all groups comes before the inserts in the same batch, so the table is
            // replaced; an empty "groups" array leaves it empty.
            operations.add(ContentProviderOperation.newDelete(XCFindContentProvider.groupsUri).build());
            JSONArray groups = body.getJSONArray("groups");
            for (int i = 0; i < groups.length(); i++) {
                operations.add(ContentProviderOperation.newInsert(XCFindContentProvider.groupsUri)
                        .withValues(values(groups.getJSONObject(i))).build());
            }
        } else if (body.has("pilots") && body.has("messages")) {
            // knownPilots gets every pilot id that appears in the pilot and group view;
            // linkedPilots gets only those already linked to this group.
            HashSet<Integer> knownPilots = new HashSet<>();
            HashSet<Integer> linkedPilots = new HashSet<>();
            Cursor cursor = context.getContentResolver().query(XCFindContentProvider.pilotsGroupsUri,
                    new String[]{"PILOTID", "GPT_GROUP_ID"}, null, null, null);
            // A pilot has one row for each group it is linked to, and the sets fold those repeats
            // together. For example, pilot 101 linked to groups 1 and 2 with id 1 gives
            // knownPilots {101} and linkedPilots {101}.
            while (cursor.moveToNext()) {
                knownPilots.add(cursor.getInt(0));
                if (cursor.getInt(1) == id) {
                    linkedPilots.add(cursor.getInt(0));
                }
            }
            cursor.close();
            JSONArray pilots = body.getJSONArray("pilots");
            for (int i = 0; i < pilots.length(); i++) {
                JSONObject pilot = pilots.getJSONObject(i);
                int pilotId = pilot.getInt("PILOTID");
                // A known pilot's row is updated by PILOTID and a new pilot is inserted; in both
                // cases every key of the JSON object becomes a column.
                if (knownPilots.contains(pilotId)) {
                    operations.add(ContentProviderOperation.newUpdate(XCFindContentProvider.pilotsUri)
                            .withSelection("PILOTID = ?", new String[]{String.valueOf(pilotId)})
                            .withValues(values(pilot)).build());
                } else {
                    operations.add(ContentProviderOperation.newInsert(XCFindContentProvider.pilotsUri)
                            .withValues(values(pilot)).build());
                }
                // Only links missing for this group are inserted, with VIEWABLE 1; existing links
                // get no operation, so a VIEWABLE of 0 survives a refresh.
                if (!linkedPilots.contains(pilotId)) {
                    operations.add(ContentProviderOperation.newInsert(XCFindContentProvider.groupsPilotsUri)
                            .withValue("GPT_GROUP_ID", id).withValue("GPT_PILOT_ID", pilotId)
                            .withValue("VIEWABLE", 1).build());
                }
            }
            // This runs after the link inserts in the batch order, so it also clears the old
            // messages of pilots linked in this same batch. Messages of every pilot linked to the
            // group are removed before the new ones are inserted.
            operations.add(ContentProviderOperation.newDelete(XCFindContentProvider.messagesUri)
                    .withSelection("MT_PILOT_ID IN (SELECT GPT_PILOT_ID FROM GROUPSPILOTS WHERE GPT_GROUP_ID = ?)",
                            new String[]{groupId}).build());
            JSONArray messages = body.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                operations.add(ContentProviderOperation.newInsert(XCFindContentProvider.messagesUri)
                        .withValues(values(messages.getJSONObject(i))).build());
            }
        } else if (body.has("group")) {
            // Only the row whose GROUPID equals id is updated, using every key of the "group"
            // object as a column.
            operations.add(ContentProviderOperation.newUpdate(XCFindContentProvider.groupsUri)
                    .withSelection("GROUPID = ?", new String[]{groupId})
                    .withValues(values(body.getJSONObject("group"))).build());
        } else {
            // An unrecognised body returns false without touching the provider.
            return false;
        }
        try {
            // Both failure types from applyBatch are wrapped in IOException, so callers handle
            // download failures and storage failures the same way.
            context.getContentResolver().applyBatch("com.talvibex.xcfind.provider", operations);
        } catch (RemoteException | android.content.OperationApplicationException e) {
            throw new IOException(e);
        }
        return true;
    }

    /** The object's keys as columns. */
    public static ContentValues values(JSONObject object) throws JSONException {
        // Each JSON key becomes a column of the same name, so the keys must match the provider's
        // column names.
        ContentValues values = new ContentValues();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.get(key);
            // A JSON null becomes an SQL NULL rather than text.
            if (value == JSONObject.NULL) {
                values.putNull(key);
            } else if (value instanceof Number) {
                // Double and Float keep their fraction, and every other Number is stored through
                // longValue. For example, 3.5 is stored as 3.5 and 7 is stored as the long 7.
                if (value instanceof Double || value instanceof Float) {
                    values.put(key, ((Number) value).doubleValue());
                } else {
                    values.put(key, ((Number) value).longValue());
                }
            } else if (value instanceof Boolean) {
                values.put(key, (Boolean) value);
            } else {
                // Strings, and also nested objects and arrays, are stored through toString, so an
                // array ends up as its JSON text.
                values.put(key, value.toString());
            }
        }
        return values;
    }
}
