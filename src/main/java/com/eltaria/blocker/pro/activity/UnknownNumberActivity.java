/*
 * Fills the unknown-numbers page: after reloading the contact map it keeps only the call-log rows
 * whose number has no contact name, in call-log order.
 */
package com.eltaria.blocker.pro.activity;

import android.content.Context;

import com.eltaria.blocker.pro.common.Constants.TabType;
import com.eltaria.blocker.pro.theme.AppSetup;

import java.util.ArrayList;

/** Page of WordSeriesActivity listing the call-log numbers that are not in the contacts. */
public class UnknownNumberActivity extends CallLogsActivity {

	@Override
	protected int getTabIndex() {
		return TabType.TAB_UNKNOWN.getIndex();
	}

	@Override
	protected ArrayList<String[]> loadRows(Context context) {
		// the contacts map the blocking engine reads for unknown callers, reread now
		AppSetup.getInstance().createMap(context);
		ArrayList<String[]> unknown = new ArrayList<String[]>();
		for (String[] call : super.loadRows(context)) {
			// A null name means the number is not in the contacts; rows with any name are dropped,
			// so every row shown has an empty name.
			if (AppSetup.getInstance().getContactName(call[0]) == null) {
				unknown.add(call);
			}
		}
		return unknown;
	}

}// end UnknownNumberActivity class
