/*
 * Supplies the add-number screen's pages and chooses each page's class by its TabType index.
 * getItem builds a page only when the FragmentManager has none for that position. instantiateItem
 * sees every page, new or restored, and stores it in the field for its type, which the getters
 * return. The page count is 0 until setPageCount is called.
 */
package com.eltaria.blocker.pro.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.eltaria.blocker.pro.activity.CallLogsActivity;
import com.eltaria.blocker.pro.activity.ContactLogsActivity;
import com.eltaria.blocker.pro.activity.MessageLogsActivity;
import com.eltaria.blocker.pro.activity.UnknownNumberActivity;
import com.eltaria.blocker.pro.common.Constants.TabType;

/**
 * Pages of the add-number screen. The pages it created (or the fragment manager restored) are kept
 * so the screen can reach them; a page not created yet is null.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

	private String[] titles;
	private int pageCount;
	private CallLogsActivity callLogsActivity;
	private ContactLogsActivity contactLogsActivity;
	private MessageLogsActivity messageLogsActivity;
	private UnknownNumberActivity unknownNumberActivity;

	public TabPagerAdapter(FragmentManager fm, String[] titles, String[] counts) {
		super(fm);
		this.titles = titles;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == TabType.TAB_CONTACTS.getIndex()) {
			return new ContactLogsActivity();
		} else if (position == TabType.TAB_SMS_LOGS.getIndex()) {
			return new MessageLogsActivity();
		} else if (position == TabType.TAB_UNKNOWN.getIndex()) {
			return new UnknownNumberActivity();
		}
		// Every index other than contacts, SMS logs and unknown gets a CallLogsActivity page,
		// including TAB_CALL_LOGS' 0 and TAB_SERIES' 4.
		return new CallLogsActivity();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The casts below follow the same index test as getItem, so each page, even a restored
		// one, lands in the field of its own class.
		Object page = super.instantiateItem(container, position);
		if (position == TabType.TAB_CONTACTS.getIndex()) {
			contactLogsActivity = (ContactLogsActivity) page;
		} else if (position == TabType.TAB_SMS_LOGS.getIndex()) {
			messageLogsActivity = (MessageLogsActivity) page;
		} else if (position == TabType.TAB_UNKNOWN.getIndex()) {
			unknownNumberActivity = (UnknownNumberActivity) page;
		} else {
			// Matches getItem's default branch, so any other index is stored as the call-logs
			// page.
			callLogsActivity = (CallLogsActivity) page;
		}
		return page;
	}

	@Override
	public int getCount() {
		// With a count of 3 only indices 0 to 2 are created, so getUnknownNumberActivity stays
		// null.
		return pageCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	public CallLogsActivity getCallLogsActivity() {
		return callLogsActivity;
	}

	public ContactLogsActivity getContactLogsActivity() {
		return contactLogsActivity;
	}

	public MessageLogsActivity getMessageLogsActivity() {
		return messageLogsActivity;
	}

	public UnknownNumberActivity getUnknownNumberActivity() {
		return unknownNumberActivity;
	}

}// end TabPagerAdapter class
