/*
 * Hosts a pager of list pages under a sliding tab bar that shows a count on each tab. It
 * implements ProgressListener: onProgress writes one tab's count into the tab bar and pushes the
 * new total to every page that exists, and onCompleted hides the loading dialog opened in
 * setupListeners and tells each page that loading has finished. onCreate must call setupListeners
 * before setupTabs, since setupTabs writes to titleView, and setupTabs before reading the extras,
 * since the extras move viewPager. onDestroy unregisters the broadcast receiver from
 * setupListeners and clears the lists held by the CountryList singleton.
 */
package com.eltaria.blocker.pro.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltaria.blocker.pro.ProgressListener;
import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.common.Constants.TabType;
import com.eltaria.blocker.pro.adapter.TabPagerAdapter;
import com.eltaria.blocker.pro.lib.SlidingTabLayout;
import com.eltaria.blocker.pro.preferences.AppUtils;
import com.eltaria.blocker.pro.theme.CountryList;
import com.eltaria.blocker.pro.theme.ThemeManager;

import java.util.ArrayList;

public class WordSeriesActivity extends ActionBarActivity implements ProgressListener {

	private Context context;
	private Dialog dialog;
	private TextView titleView;

	private ViewPager viewPager;
	private RelativeLayout backView;
	private RelativeLayout sortMenuView;
	private TabPagerAdapter pagerAdapter;
	private SlidingTabLayout tabLayout;
	private boolean isEnabled;
	private ActionBrodcastListener dbUpdateReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.series_word_layout);

		context = this;
		// Read before setupTabs, which checks it when setting the page count.
		isEnabled = CountryList.getInstance().isEnabled();
		// The caller gets OK however this screen is left.
		setResult(RESULT_OK);

		setupListeners();
		setupTabs();
		setupActionBar();
		
		// The extras only choose the starting tab; the first matching key in the chain wins, and
		// with no extras or no known key the pager stays on its default page.
		Bundle args = getIntent().getExtras();
		if(args != null)
		{
			if(args.containsKey("add_number_unknown_tab"))
			{
				viewPager.setCurrentItem(TabType.TAB_UNKNOWN.getIndex());
			}//end if statement
			else if(args.containsKey("add_number_call_tab"))
			{
				viewPager.setCurrentItem(TabType.TAB_CALL_LOGS.getIndex());
			}//end if statement
			else if(args.containsKey("add_number_contacts_tab"))
			{
				viewPager.setCurrentItem(TabType.TAB_CONTACTS.getIndex());
			}//end if statement
			else if(args.containsKey("add_number_sms_tab"))
			{
				viewPager.setCurrentItem(TabType.TAB_SMS_LOGS.getIndex());
			}//end if statement
			else if(args.containsKey("add_number_series_word_tab"))
			{
				viewPager.setCurrentItem(TabType.TAB_SERIES.getIndex());
			}//end if statement
		}//end if statement
	}// end onCreate method

	private void setupListeners() {

		// register broadcast receiver
		dbUpdateReceiver = new ActionBrodcastListener();
		IntentFilter statusIntentFilter = new IntentFilter();
		// The receiver registered here is unregistered in onDestroy; the action string must equal
		// the one the sender broadcasts.
		statusIntentFilter.addAction("callblocker.intent.action.MESSAGE_DB_UPDATED");
		registerReceiver(dbUpdateReceiver, statusIntentFilter);

		backView = (RelativeLayout) findViewById(R.id.back_back);
		titleView = (TextView) findViewById(R.id.title);
		sortMenuView = (RelativeLayout) findViewById(R.id.sort_menu);

		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}// end onClick method
		});// end setOnClickListener method

		sortMenuView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				openOptionsMenu();
			}// end onClick method
		});// end setOnClickListener method

		// This progress display stays up until onCompleted calls AppUtils.hideProgress.
		AppUtils.showProgress(context, getString(R.string.loading));
	}// end setupListeners method

	private void setupActionBar() {
		// Any exception while styling the action bar is swallowed, so the screen still opens, just
		// unstyled.
		try {
			getSupportActionBar()
					.setBackgroundDrawable(
							new ColorDrawable(ThemeManager.getInstance().getPrimaryColor(
									context, -1)));
			// The title is wrapped in an HTML font tag and parsed by Html.fromHtml to render it in
			// white.
			getSupportActionBar().setTitle(
					Html.fromHtml("<font color='#ffffff'>  "
							+ getString(R.string.add) + " </font>"));
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception ex) {
		}// end try block
	}// end setupActionBar method

	private void setupTabs() {
		tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		tabLayout.setBackgroundColor(ThemeManager.getInstance().getPrimaryColor(context,
				-1));

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// titleView was found in setupListeners, so that method must run first.
		titleView.setText(getString(R.string.add));

		// setupPagerAdapter only builds the adapter when tabLayout is set, so the tab layout
		// lookup above must come first.
		setupPagerAdapter();
		if (isEnabled) {
			pagerAdapter.setPageCount(4);
		}// end if statement
		else {
			pagerAdapter.setPageCount(4);
		}// end else

		// setOffscreenPageLimit takes how many pages to keep alive on each side of the current
		// one; here that number is the call-logs tab index.
		viewPager.setOffscreenPageLimit(TabType.TAB_CALL_LOGS.getIndex());
		tabLayout.setCustomTabView(R.layout.tab_layout,
				R.id.tab_view_title, R.id.count_notifications);
		tabLayout.setDistributeEvenly(true);
		viewPager.setAdapter(pagerAdapter);
		// The adapter is set on the pager before the tab bar binds to it, so the tab bar can read
		// the page titles.
		tabLayout.setViewPager(viewPager);

		tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				// The indicator is yellow for every tab position.
				return Color.YELLOW;
			}

		});

		tabLayout
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// Recomputes the total and pushes it to the pages whenever a new tab is
						// selected.
						updateCountBadges();
					}

					@Override
					public void onPageScrolled(int position, float positionOffset,
							int positionOffsetPixels) {
					}// end onPageScrolled method

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});// end setOnPageChangeListener method

	}// end setupTabs method

	public void setupPagerAdapter() {
		if (tabLayout != null) {
			// Six titles with the last two empty; counts start at "0" for all six, and the same
			// array is given to both the adapter and the tab bar.
			String titles[] = { getString(R.string.calls_log),
					getString(R.string.contacts),
					getString(R.string.messages_log),
					getString(R.string.unknown), "", "", };

			String counts[] = { "0", "0", "0", "0", "0", "0" };
			pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),

			titles, counts);
			tabLayout.setCounts(counts);
		}// end if statement
	}// end setupPagerAdapter method

	@Override
	public void onProgress(int tabIndex, int tickedCount) {
		// Progress reported before the adapter exists is dropped.
		if (pagerAdapter == null)
			return;

		if (tabLayout != null) {
			tabLayout.updateCounts(tabIndex, tickedCount);
			updateCountBadges();
		}// end if statement

	}// end onProgress method

	private void updateCountBadges() {
		// The one total from the tab bar goes to each page; a page the adapter returns as null is
		// skipped. For example, if only the call-logs page has been created, only it gets the
		// count.
		int count = tabLayout.getTotalCount();
		UnknownNumberActivity unknownActivity = pagerAdapter.getUnknownNumberActivity();
		CallLogsActivity callLogsActivity = pagerAdapter.getCallLogsActivity();
		MessageLogsActivity messageLogsActivity = pagerAdapter.getMessageLogsActivity();
		ContactLogsActivity contactLogsActivity = pagerAdapter
				.getContactLogsActivity();

		if (unknownActivity != null) {
			unknownActivity.updateTotalCount(count);
		}// end if statement

		if (callLogsActivity != null) {
			callLogsActivity.updateTotalCount(count);
		}// end if statement

		if (messageLogsActivity != null) {
			messageLogsActivity.updateTotalCount(count);
		}// end if statement

		if (contactLogsActivity != null) {
			contactLogsActivity.updateTotalCount(count);
		}// end if statement

	}// end updateCountBadges method

	@Override
	public void onCompleted() {
		// closes the dialog AppUtils.showProgress opened in setupListeners
		AppUtils.hideProgress();
		// hideProgress has already run above, so the dialog closes even when there is no adapter
		// to notify.
		if (pagerAdapter == null)
			return;

		if (tabLayout != null) {

			// Each page is notified only if the adapter has already created it.
			UnknownNumberActivity unknownActivity = pagerAdapter.getUnknownNumberActivity();
			CallLogsActivity callLogsActivity = pagerAdapter.getCallLogsActivity();
			MessageLogsActivity messageLogsActivity = pagerAdapter.getMessageLogsActivity();
			ContactLogsActivity contactLogsActivity = pagerAdapter
					.getContactLogsActivity();

			if (callLogsActivity != null) {
				// called when loading is complete
				callLogsActivity.onLoadCompleted();
			}// end if statement

			if (contactLogsActivity != null) {
				contactLogsActivity.onLoadCompleted();
			}// end if statement

			if (messageLogsActivity != null) {
				messageLogsActivity.onLoadCompleted();
			}// end if statement

			if (unknownActivity != null) {
				unknownActivity.onLoadCompleted();
			}// end if statement

		}// end if statement

	}// end onCompleted method

	/**
	 * Inner class, so it can reach pagerAdapter; it compares the incoming action with the same
	 * string the filter in setupListeners registers.
	 */
	public class ActionBrodcastListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("callblocker.intent.action.MESSAGE_DB_UPDATED")) {
				if (pagerAdapter != null) {
				}// end if statement
			}// end if statement
		}// end onReceive method
	}// end ActionBrodcastListener

	@Override
	protected void onDestroy() {
		if (context == null)
			return;

		// The CountryList lists are shared through the singleton, so clearing them keeps this
		// screen's data from outliving it.
		CountryList.getInstance().setWhitelist(null);
		CountryList.getInstance().setUnknownCalls(null);
		CountryList.getInstance().setBlacklist(null);
		CountryList.getInstance().setSpamCalls((ArrayList) null);

		if (dbUpdateReceiver != null) {
			// Unregistered through the context it was registered with, and nulled so it is not
			// unregistered twice.
			context.unregisterReceiver(dbUpdateReceiver);
			dbUpdateReceiver = null;
		}// end if statement

		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}// end if statement

		// Dropping these references lets the pager, adapter and tab bar be released with the
		// activity.
		pagerAdapter = null;
		viewPager = null;
		tabLayout = null;
		context = null;
		super.onDestroy();
	}// end onDestroy method

}// end WordSeriesActivity class
