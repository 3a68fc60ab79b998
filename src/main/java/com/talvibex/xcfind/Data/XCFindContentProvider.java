/*
 * Exposes the app's SQLite database to content resolvers, with the static matcher turning each URI
 * into an integer code that picks a table for writes or a table or join for reads. Insert, update
 * and delete each write one table and then notify every URI that getNotifyUris lists, so cursors
 * opened on the join URIs are refreshed too. While applyBatch runs, the shared batchMode flag and
 * pendingNotifyUris set make those writes only collect URIs, all inside one transaction, and the
 * collected URIs are notified once after it commits. Every data method is synchronized on the
 * provider, so a batch never interleaves with a single write.
 */
package com.talvibex.xcfind.Data;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import app.data.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashSet;

public class XCFindContentProvider extends ContentProvider {
	public final static Uri groupsUri = Uri.parse("content://com.talvibex.xcfind.provider/groups");
	public final static Uri pilotsUri = Uri.parse("content://com.talvibex.xcfind.provider/pilots");
	public final static Uri pilotsGroupsUri = Uri.parse("content://com.talvibex.xcfind.provider/pilots/groups");
	public final static Uri messagesUri = Uri.parse("content://com.talvibex.xcfind.provider/messages");
	public final static Uri messagesPilotsUri = Uri.parse("content://com.talvibex.xcfind.provider/messages/pilots");
	public final static Uri groupsPilotsUri = Uri.parse("content://com.talvibex.xcfind.provider/groups_pilots");

	/**
	 * Codes returned by uriMatcher.match; any URI not added below yields NO_MATCH and reaches the
	 * default branches.
	 */
	private static final int GROUPS = 100;
	private static final int PILOTS = 200;
	private static final int PILOTS_GROUPS = 210;
	private static final int MESSAGES = 300;
	private static final int MESSAGES_PILOTS = 310;
	private static final int GROUPS_PILOTS = 400;
	public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Set in onCreate to the shared DatabaseHelper.instance; every read and write goes through it.
	 */
	public DatabaseHelper dbHelper ;

	// while a batch is applied, change notifications are collected and sent once it succeeds
	public boolean batchMode = false;
	/**
	 * A set, so a URI touched by several operations in one batch is notified only once.
	 */
	public HashSet<Uri> pendingNotifyUris = null;

	// a content URI pattern maps content URIs to integers,
	// which can then be used with a switch statement
	static{
		uriMatcher.addURI("com.talvibex.xcfind.provider", "groups", GROUPS);
		uriMatcher.addURI("com.talvibex.xcfind.provider", "pilots", PILOTS);
		// This path is matched as a whole, so pilots/groups gets PILOTS_GROUPS, not PILOTS.
		uriMatcher.addURI("com.talvibex.xcfind.provider", "pilots/groups", PILOTS_GROUPS);
		uriMatcher.addURI("com.talvibex.xcfind.provider", "messages",MESSAGES);
		uriMatcher.addURI("com.talvibex.xcfind.provider", "messages/pilots",MESSAGES_PILOTS);
		uriMatcher.addURI("com.talvibex.xcfind.provider", "groups_pilots",GROUPS_PILOTS);
	}

	@Override
	public boolean onCreate() {
		Context context = getContext();
		// The helper is created only if none exists yet; otherwise the existing instance is
		// reused.
		if(DatabaseHelper.instance==null)
			DatabaseHelper.instance = new DatabaseHelper(context.getApplicationContext()) ;
		this.dbHelper = DatabaseHelper.instance;
		return true;
	}

	/**
	 * Lists the written table's own URI plus every join URI whose rows depend on that table; for
	 * example, a PILOTS write notifies pilots, pilots/groups and messages/pilots, since both joins
	 * include PILOTS. Codes without a case get null.
	 */
	public final ArrayList<Uri> getNotifyUris(Uri uri){
		ArrayList<Uri> uriList = new ArrayList<Uri>() ;
		switch (uriMatcher.match(uri)) {
			case GROUPS:
				uriList.add(groupsUri) ;
				uriList.add(pilotsGroupsUri) ;
				break ;
			case PILOTS:
				uriList.add(pilotsUri) ;
				uriList.add(pilotsGroupsUri) ;
				uriList.add(messagesPilotsUri) ;
				break;
			case MESSAGES:
				uriList.add(messagesUri) ;
				uriList.add(messagesPilotsUri) ;
				break ;
			case GROUPS_PILOTS:
				uriList.add(groupsPilotsUri) ;
				uriList.add(pilotsGroupsUri) ;
				uriList.add(messagesPilotsUri) ;
				break ;
			default:
			return null ;
		}
		return uriList ;
	}

	@Override
	public synchronized ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		pendingNotifyUris = new HashSet<>();
		batchMode = true;
		ContentProviderResult[] results;
		try {
			// super.applyBatch calls insert, update and delete on this provider; with batchMode
			// true they only add URIs to the set, and their writes join this transaction.
			db.beginTransaction();
			results = super.applyBatch(operations);
			db.setTransactionSuccessful();
		}
		finally{
			// Runs even if an operation throws; setTransactionSuccessful is then skipped, so every
			// write in the batch is rolled back and the exception propagates before any
			// notification is sent.
			db.endTransaction();
			batchMode = false;
		}
		// Notifying only after endTransaction means observers that re-query see committed rows.
		if(!pendingNotifyUris.isEmpty()){
			for(Uri u : pendingNotifyUris)
				getContext().getContentResolver().notifyChange(u, null);
			pendingNotifyUris = null;
		}
		return results;
	}

	/**
	 * Only the four single-table codes are writable; the join paths and unknown URIs throw.
	 */
	public final String getTableName(Uri uri){
		String table ;
		switch (uriMatcher.match(uri)) {
			case GROUPS:
				table = "GROUPS" ;
				break ;
			case PILOTS:
				table = "PILOTS" ;
				break;
			case MESSAGES:
				table = "MESSAGES" ;
				break ;
			case GROUPS_PILOTS:
				table = "GROUPSPILOTS" ;
				break ;
			default:
				throw new IllegalArgumentException("Unknown URI");
		}
		return table ;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		int count = db.delete(getTableName(uri),selection,selectionArgs);
		// Outside a batch, observers are told right away; inside one, notification waits for the
		// commit.
		if(this.batchMode){
			pendingNotifyUris.addAll(getNotifyUris(uri));
		}else{
			for(Uri u : getNotifyUris(uri))
				getContext().getContentResolver().notifyChange(u, null);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues initialValues){
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		long id = db.insert(getTableName(uri),null,initialValues);
		if(this.batchMode){
			pendingNotifyUris.addAll(getNotifyUris(uri));
		}else{
			for(Uri u : getNotifyUris(uri))
				getContext().getContentResolver().notifyChange(u, null);
		}
		return Uri.withAppendedPath(uri,"/"+id);
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
		// Reads accept the plain GROUPS and MESSAGES tables and two joins; the PILOTS and
		// GROUPS_PILOTS codes have no case here and throw.
		String table ;
		switch (uriMatcher.match(uri)) {
			case GROUPS:
				table = "GROUPS" ;
				break ;
			case PILOTS_GROUPS:
				table = "PILOTS INNER JOIN GROUPSPILOTS ON PILOTS.PILOTID = GROUPSPILOTS.GPT_PILOT_ID" ;
				break ;
			case MESSAGES:
				table = "MESSAGES" ;
				break ;
			case MESSAGES_PILOTS:
				// An inner join on GROUPSPILOTS yields one row per group membership, so a message
				// from a pilot in two groups appears twice.
				table = "MESSAGES INNER JOIN GROUPSPILOTS ON MT_PILOT_ID = GPT_PILOT_ID INNER JOIN PILOTS ON MT_PILOT_ID = PILOTID" ;
				break ;
			default:
				throw new IllegalArgumentException("Unknown URI");
		}
		SQLiteDatabase db = this.dbHelper.getReadableDatabase();
		Cursor c = db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
		// The cursor watches the requested URI; writes to other tables reach it through
		// getNotifyUris, e.g. an insert into messages also notifies messages/pilots.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c ;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues initialValues, String selection, String[] selectionArgs){
		SQLiteDatabase db = this.dbHelper.getWritableDatabase();
		int count = db.update(getTableName(uri),initialValues,selection,selectionArgs);
		if(this.batchMode){
			pendingNotifyUris.addAll(getNotifyUris(uri));
		}else{
			for(Uri u : getNotifyUris(uri))
				getContext().getContentResolver().notifyChange(u, null);
		}
		return count;
	}

}
