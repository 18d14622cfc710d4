/*
 * Stores the block list, the white list and the blocked-event history in one SQLite database
 * reached through a single cached helper. getDb creates or reuses the helper and opens a writable
 * database, and onCreate builds the three tables the first time. Add methods first delete any row
 * with the same number, so each list holds at most one row per number when filled through them.
 * History rows are written unread with the current time and read back oldest first. They are
 * marked read, deleted or cleared by id or type.
 */
package com.eltaria.blocker.pro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eltaria.blocker.pro.model.CallEntry;
import com.eltaria.blocker.pro.model.HistoryItem;

import java.util.ArrayList;

/**
 * callblocker.db: the block list, the white list and the history of blocked calls ("call") and
 * SMS ("message"). Every member is static and takes the Context first.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "callblocker.db";
	/**
	 * onUpgrade does nothing, so raising this version keeps the existing tables unchanged.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Package-private so BackupOperations can query the same tables.
	 */
	static final String TABLE_BLOCK = "block_list";
	static final String TABLE_WHITE = "white_list";
	static final String TABLE_HISTORY = "history";

	private static DatabaseHelper instance;
	private final Context appContext;

	private DatabaseHelper(Context context) {
		super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
		appContext = context.getApplicationContext();
	}

	static synchronized SQLiteDatabase getDb(Context context) {
		// The helper is rebuilt when the application context differs from the one it was made
		// with; otherwise the same helper and its open database are reused.
		if (instance == null || instance.appContext != context.getApplicationContext()) {
			instance = new DatabaseHelper(context);
		}
		// getWritableDatabase creates the file and runs onCreate on first use.
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_BLOCK + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " number TEXT, name TEXT, block_calls INTEGER, block_sms INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_WHITE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " number TEXT, name TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_HISTORY + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " type TEXT, number TEXT, name TEXT, body TEXT, time INTEGER, status TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public static ArrayList<CallEntry> getBlockList(Context context) {
		return readEntries(context, TABLE_BLOCK);
	}

	public static ArrayList<CallEntry> getWhiteList(Context context) {
		return readEntries(context, TABLE_WHITE);
	}

	private static ArrayList<CallEntry> readEntries(Context context, String table) {
		ArrayList<CallEntry> entries = new ArrayList<CallEntry>();
		// Ordered by _id, so entries come back in insertion order.
		Cursor cursor = getDb(context).query(table, null, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			CallEntry entry = new CallEntry();
			entry.setNumber(cursor.getString(cursor.getColumnIndex("number")));
			entry.setName(cursor.getString(cursor.getColumnIndex("name")));
			// Only the block table has the flag columns, so white-list entries keep CallEntry's
			// defaults.
			if (TABLE_BLOCK.equals(table)) {
				// Only a stored 1 counts as true; 0 or any other value reads as false.
				entry.setBlockCalls(cursor.getInt(cursor.getColumnIndex("block_calls")) == 1);
				entry.setBlockSms(cursor.getInt(cursor.getColumnIndex("block_sms")) == 1);
			}
			entries.add(entry);
		}
		cursor.close();
		return entries;
	}

	public static void addBlockEntry(Context context, String number, String name, boolean blockCalls,
			boolean blockSms) {
		// Replaces rather than inserting twice: adding the same number again leaves one row
		// carrying the latest name and flags.
		removeBlockEntry(context, number);
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("name", name);
		values.put("block_calls", blockCalls ? 1 : 0);
		values.put("block_sms", blockSms ? 1 : 0);
		getDb(context).insert(TABLE_BLOCK, null, values);
	}

	public static void removeBlockEntry(Context context, String number) {
		// Deletes every row with exactly this number string, so a number written differently, for
		// example with spaces, is not matched.
		getDb(context).delete(TABLE_BLOCK, "number = ?", new String[] { number });
	}

	public static void addWhiteEntry(Context context, String number, String name) {
		// Follows the same replace-on-add rule as the block list.
		removeWhiteEntry(context, number);
		ContentValues values = new ContentValues();
		values.put("number", number);
		values.put("name", name);
		getDb(context).insert(TABLE_WHITE, null, values);
	}

	public static void removeWhiteEntry(Context context, String number) {
		getDb(context).delete(TABLE_WHITE, "number = ?", new String[] { number });
	}

	public static void addHistory(Context context, String type, String number, String name, String body) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("number", number);
		values.put("name", name);
		values.put("body", body);
		// The time is stamped here in epoch milliseconds, and every new row starts as "unread" so
		// that it counts in BackupOperations.getBlockedCount.
		values.put("time", System.currentTimeMillis());
		values.put("status", "unread");
		getDb(context).insert(TABLE_HISTORY, null, values);
	}

	public static ArrayList<HistoryItem> getHistory(Context context, String type) {
		ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
		Cursor cursor = getDb(context).query(TABLE_HISTORY, null, "type = ?", new String[] { type },
				null, null, "_id");
		while (cursor.moveToNext()) {
			HistoryItem item = new HistoryItem();
			item.setId(cursor.getLong(cursor.getColumnIndex("_id")));
			item.setType(cursor.getString(cursor.getColumnIndex("type")));
			item.setNumber(cursor.getString(cursor.getColumnIndex("number")));
			item.setName(cursor.getString(cursor.getColumnIndex("name")));
			item.setBody(cursor.getString(cursor.getColumnIndex("body")));
			item.setTime(cursor.getLong(cursor.getColumnIndex("time")));
			item.setStatus(cursor.getString(cursor.getColumnIndex("status")));
			items.add(item);
		}
		cursor.close();
		return items;
	}

	/**
	 * Marks every entry of the type read.
	 */
	public static void markHistoryRead(Context context, String type) {
		ContentValues values = new ContentValues();
		values.put("status", "read");
		// Touches only rows of this type; for example, "call" leaves message rows unread.
		getDb(context).update(TABLE_HISTORY, values, "type = ?", new String[] { type });
	}

	/**
	 * Stores the item's read state.
	 */
	public static void updateHistory(Context context, HistoryItem item, String type) {
		ContentValues values = new ContentValues();
		values.put("status", item.getStatus());
		// Matches both id and type, so an item passed with the wrong type updates nothing.
		getDb(context).update(TABLE_HISTORY, values, "_id = ? AND type = ?",
				new String[] { String.valueOf(item.getId()), type });
	}

	public static void deleteHistory(Context context, HistoryItem item) {
		// Deletes by id alone, whatever the item's type.
		getDb(context).delete(TABLE_HISTORY, "_id = ?", new String[] { String.valueOf(item.getId()) });
	}

	/**
	 * Clears the whole history of the item's type.
	 */
	public static void clearHistory(Context context, HistoryItem item) {
		// Only the item's type is used: its id is ignored and every row of that type is removed.
		getDb(context).delete(TABLE_HISTORY, "type = ?", new String[] { item.getType() });
	}
}
