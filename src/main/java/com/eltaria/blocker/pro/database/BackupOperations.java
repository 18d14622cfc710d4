/*
 * Reads and bulk-updates callblocker.db tables through DatabaseHelper.getDb: it counts unread
 * history rows, and it applies switches to every block-list row at once.
 */
package com.eltaria.blocker.pro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

/**
 * Counts and bulk switches over callblocker.db.
 */
public class BackupOperations {

	/**
	 * Unread blocked entries of the type, "call" or "message".
	 */
	public static int getBlockedCount(Context context, String type) {
		// Counts history rows that match both the type and status "unread"; for example, three
		// unread and two read calls give 3 for "call".
		return (int) DatabaseUtils.queryNumEntries(DatabaseHelper.getDb(context), DatabaseHelper.TABLE_HISTORY,
				"type = ? AND status = ?", new String[] { type, "unread" });
	}

	/**
	 * Switches call blocking for every block list entry.
	 */
	public static void updateCallBlocking(Context context, boolean block) {
		ContentValues values = new ContentValues();
		values.put("block_calls", block ? 1 : 0);
		// A null where clause updates every row, so one entry's flag cannot be set this way.
		DatabaseHelper.getDb(context).update(DatabaseHelper.TABLE_BLOCK, values, null, null);
	}

	/**
	 * Switches SMS blocking for every block list entry.
	 */
	public static void updateSmsBlocking(Context context, boolean block) {
		ContentValues values = new ContentValues();
		values.put("block_sms", block ? 1 : 0);
		DatabaseHelper.getDb(context).update(DatabaseHelper.TABLE_BLOCK, values, null, null);
	}
}
