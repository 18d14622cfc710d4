package com.eltaria.blocker.pro.activity;

import android.content.Context;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import com.eltaria.blocker.pro.common.Constants.TabType;

import java.util.ArrayList;

/** Page of WordSeriesActivity listing the call-log numbers that are not in the contacts. */
public class UnknownNumberActivity extends CallLogsActivity {

	@Override
	protected int getTabIndex() {
		return TabType.TAB_UNKNOWN.getIndex();
	}

	@Override
	protected ArrayList<String[]> loadRows(Context context) {
		ArrayList<String[]> contacts = readRows(context,
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				ContactsContract.CommonDataKinds.Phone.NUMBER, null, null);
		ArrayList<String[]> unknown = new ArrayList<String[]>();
		for (String[] call : super.loadRows(context)) {
			boolean known = false;
			for (String[] contact : contacts) {
				known = known || PhoneNumberUtils.compare(call[0], contact[0]);
			}
			if (!known) {
				unknown.add(call);
			}
		}
		return unknown;
	}

}// end UnknownNumberActivity class
