/*
 * Keeps one process-wide map from phone number to display name, filled from the contacts provider.
 * initialize and start rebuild it at once. runTask rebuilds it only between start and stop, and
 * only for task id 1. getContactName compares numbers loosely through PhoneNumberUtils, so the
 * same number written in different formats still matches.
 */
package com.eltaria.blocker.pro.theme;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import com.eltaria.blocker.pro.preferences.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the map of contact numbers to names that unknown-number blocking reads, and runs the
 * sync tasks that refresh it.
 */
public class AppSetup {

	public enum SyncTask {
		TASK_CONTACTS(1);

		private final int value;

		SyncTask(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private static AppSetup instance;

	/**
	 * Only createMap assigns this, and it always assigns a whole new map, so a lookup still
	 * looping over the old map is not disturbed by a rebuild. volatile makes the new map visible
	 * to other threads.
	 */
	private volatile HashMap<String, String> contacts = new HashMap<String, String>();
	private boolean started;

	public static synchronized AppSetup getInstance() {
		if (instance == null) {
			instance = new AppSetup();
		}
		return instance;
	}

	private AppSetup() {
	}

	public void initialize(Context context) {
		createMap(context);
	}

	public void start(Context context) {
		started = true;
		createMap(context);
	}

	public void stop() {
		started = false;
	}

	public void runTask(Context context, int task) {
		if (started && task == SyncTask.TASK_CONTACTS.getValue()) {
			createMap(context);
		}
	}

	/**
	 * Rereads the contacts into the number map.
	 */
	public void createMap(Context context) {
		HashMap<String, String> map = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
							ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				// When a number appears twice, the name from the last row read wins.
				map.put(cursor.getString(0), cursor.getString(1));
			}
		} catch (Exception e) {
			Logger.log("TEST", "read contacts er->" + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// If the query fails part way, the map is replaced by whatever rows were read, which may
		// be none.
		contacts = map;
	}

	/**
	 * The contact name of the number, or null when it is not in the contacts.
	 */
	public String getContactName(String number) {
		for (Map.Entry<String, String> contact : contacts.entrySet()) {
			if (PhoneNumberUtils.compare(contact.getKey(), number)) {
				// A contact without a display name returns its stored number instead, so any
				// non-null result means the number is in the contacts.
				return contact.getValue() != null ? contact.getValue() : contact.getKey();
			}
		}
		return null;
	}
}
