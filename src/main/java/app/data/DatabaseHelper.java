/*
 * Defines the SQLite schema for a local store of groups, pilots, tracker messages and a table
 * linking groups to pilots. SQLiteOpenHelper calls onCreate when the database file is first
 * created, and calls onUpgrade or onDowngrade when the stored version differs from
 * DATABASE_VERSION. Either version change drops all four tables and rebuilds them through
 * onCreate, so every stored row is lost.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static DatabaseHelper instance;

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "XCFIND_DB";


    /**
     * Passing null for the cursor factory gives default cursors. The database itself is opened
     * only when getReadableDatabase or getWritableDatabase is first called.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table's _id INTEGER PRIMARY KEY is an alias for the SQLite rowid, so it is assigned
        // automatically when an insert leaves it out; GROUPID is a separate stored value.
        String CREATE_GROUPS_TABLE="CREATE TABLE GROUPS (" +
                "_id INTEGER PRIMARY KEY," +
                "GROUPID INTEGER," +
                "GROUPNAME TEXT," +
                "ISFINISHED INTEGER," +
                "ISCOMP INTEGER," +
                "NUMPILOTS INTEGER," +
                "ACTIVETODAY INTEGER," +
                "LATITUDE REAL," +
                "LONGITUDE REAL," +
                "ZOOM REAL" +
                ");";
        String CREATE_PILOTS_TABLE="CREATE TABLE PILOTS (" +
                "_id INTEGER PRIMARY KEY," +
                "PILOTID INTEGER," +
                "NAME TEXT," +
                "DEVICE INTEGER," +
                "APIID TEXT," +
                "COMPNUM INTEGER," +
                "ERROR INTEGER," +
                "ERRORMESSAGE TEXT," +
                "ISACTIVE INTEGER," +
                "LASTMESSAGETIME INTEGER," +
                "LASTMESSAGEALT REAL," +
                "LASTMESSAGEDIST REAL," +
                "LASTMESSAGEDUR INTEGER," +
                "LASTMESSAGETEXT TEXT," +
                "LASTMESSAGETYPE INTEGER" +
                ");";
        // MT_PILOT_ID is a plain INTEGER with no foreign key and no index.
        String CREATE_MESSAGES_TABLE="CREATE TABLE MESSAGES (" +
                "_id INTEGER PRIMARY KEY," +
                "MT_PILOT_ID INTEGER," +
                "TIMESTAMP INTEGER," +
                "LATITUDE REAL," +
                "LONGITUDE REAL," +
                "ALTITUDE REAL," +
                "SEGMENT_DIST REAL," +
                "TRACK_LENGTH REAL," +
                "DURATION INTEGER," +
                "SPEED REAL," +
                "BATTERY INTEGER," +
                "MESSAGETEXT TEXT," +
                "MESSAGETYPE INTEGER" +
                ");";
        // GPT_GROUP_ID and GPT_PILOT_ID carry no constraints, so the schema does not keep them
        // consistent with rows in GROUPS or PILOTS.
        String CREATE_GROUPSPILOTS_TABLE="CREATE TABLE GROUPSPILOTS (" +
                "_id INTEGER PRIMARY KEY," +
                "GPT_GROUP_ID INTEGER," +
                "GPT_PILOT_ID INTEGER," +
                "VIEWABLE INTEGER" +
                ");";
        // SQLiteOpenHelper runs onCreate inside a transaction, so if one CREATE fails none of the
        // tables are kept.
        db.execSQL(CREATE_GROUPS_TABLE);
        db.execSQL(CREATE_PILOTS_TABLE);
        db.execSQL(CREATE_MESSAGES_TABLE);
        db.execSQL(CREATE_GROUPSPILOTS_TABLE);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The default onDowngrade throws SQLiteException; delegating here means opening with a
        // lower version wipes and rebuilds the tables instead.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Ignores both version numbers, so any version change takes the same drop-and-recreate path.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS GROUPS");
        // IF EXISTS lets the drops succeed when a table is absent, and with no foreign keys their
        // order does not matter.
        db.execSQL("DROP TABLE IF EXISTS PILOTS");
        db.execSQL("DROP TABLE IF EXISTS MESSAGES");
        db.execSQL("DROP TABLE IF EXISTS GROUPSPILOTS");

        // Create tables again
        onCreate(db);
    }
}
