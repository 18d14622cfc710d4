/*
 * Fills the SMS page with the distinct sender addresses of the inbox; no name column is read, so
 * every row shows only the address.
 */
package com.eltaria.blocker.pro.activity;

import android.content.Context;
import android.provider.Telephony;

import com.eltaria.blocker.pro.common.Constants.TabType;

import java.util.ArrayList;

/** Page of WordSeriesActivity listing the senders of the SMS inbox. */
public class MessageLogsActivity extends CallLogsActivity {

	@Override
	protected int getTabIndex() {
		return TabType.TAB_SMS_LOGS.getIndex();
	}

	@Override
	protected ArrayList<String[]> loadRows(Context context) {
		return readRows(context, Telephony.Sms.Inbox.CONTENT_URI, Telephony.Sms.ADDRESS, null,
				Telephony.Sms.Inbox.DEFAULT_SORT_ORDER);
	}

}// end MessageLogsActivity class
