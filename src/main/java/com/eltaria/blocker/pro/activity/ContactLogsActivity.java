/*
 * Fills the contacts page with the same list and add behaviour as CallLogsActivity, using phone
 * numbers from the contacts provider and its own tab index in progress calls.
 */
package com.eltaria.blocker.pro.activity;

import android.content.Context;
import android.provider.ContactsContract;

import com.eltaria.blocker.pro.common.Constants.TabType;

import java.util.ArrayList;

/** Page of WordSeriesActivity listing the phone numbers of the contacts. */
public class ContactLogsActivity extends CallLogsActivity {

	@Override
	protected int getTabIndex() {
		return TabType.TAB_CONTACTS.getIndex();
	}

	@Override
	protected ArrayList<String[]> loadRows(Context context) {
		// Sorting by display name means that a number held by two contacts keeps the name that
		// sorts first, and a contact with two numbers gives two rows.
		return readRows(context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
	}

}// end ContactLogsActivity class
