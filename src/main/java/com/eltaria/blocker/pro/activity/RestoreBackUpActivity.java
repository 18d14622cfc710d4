/*
 * Hosts the restore-backup screen: a two-page ViewPager with sliding tabs whose adapter receives a
 * SettingsProvider passed in the launching intent. onCreate sets RESULT_OK and registers a
 * theme-update receiver. It then wires the back button, which fills titleView, and only after that
 * runs setupTabs, which writes to titleView. The title-bar back button and the system back key
 * both ask the adapter's RestoreSettingsFragment to revert its country lists before leaving. View
 * clicks from the layout are forwarded to that same fragment.
 */
package com.eltaria.blocker.pro.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.adapter.RestorePagerAdapter;
import com.eltaria.blocker.pro.activity.fragment.RestoreSettingsFragment;
import com.eltaria.blocker.pro.theme.ThemeManager;
import com.eltaria.blocker.pro.preferences.Logger;
import com.eltaria.blocker.pro.settings.SettingsProvider;
import com.eltaria.blocker.pro.lib.SlidingTabLayout;

public class RestoreBackUpActivity extends ActionBarActivity {

    private Context context;
    private Dialog dialog;

    private ViewPager viewPager;
    private RestorePagerAdapter pagerAdapter;
    private RelativeLayout backButtonLayout;
    private TextView titleView;
    private ActionBrodcastListener actionReceiver;
    private int selectedTab;
    private SlidingTabLayout tabLayout;
    /**
     * Read from the intent extras. It stays null when the intent carries no extras, and it is
     * handed to the adapter as is.
     */
    private SettingsProvider restoreItem;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore_backup_layout);
        context = RestoreBackUpActivity.this;
        // The result is set to OK at creation, so the caller receives RESULT_OK whether the screen
        // closes through the back button or the back key, unless it is changed later.
        setResult(RESULT_OK);

        initReceiverAndBackButton();
        if (getIntent() != null && getIntent().getExtras() != null) {
            restoreItem = (SettingsProvider) getIntent().getExtras().getSerializable("extra_item_for_restore_backup");
        }
        setupTabs();
    }

    // used to setup receiver and on back pressed button
    private void initReceiverAndBackButton() {
        actionReceiver = new ActionBrodcastListener();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("callblocker.intent.action.UPDATE_BACKGROUND_THEME");
        registerReceiver(actionReceiver, intentFilter);

        backButtonLayout = (RelativeLayout) findViewById(R.id.back_back);
        titleView = (TextView) findViewById(R.id.title);
        // The click reads pagerAdapter, which setupTabs assigns during onCreate after this
        // listener is attached.
        backButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment can be null if the adapter has not created it yet. The lists are
                // then not reverted before finishing.
                RestoreSettingsFragment restoreSettingsFragment = pagerAdapter.getRestoreSettingsFragment();
                if (restoreSettingsFragment != null) {
                    restoreSettingsFragment.revertCountryLists();
                }
                finish();
            }
        });
    }

    // used to setup view pager and tabs
    private void setupTabs() {
        tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setBackgroundColor(ThemeManager.getInstance().getTitleBarColor(context, -1));
        findViewById(R.id.downloads_titlebar_layout).setBackgroundColor(ThemeManager.getInstance().getTitleBarColor(context, -1));
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        titleView.setText(getString(R.string.restore_backup));
        String[] tabs = context.getResources().getStringArray(R.array.restore_tabs);
        pagerAdapter = new RestorePagerAdapter(getSupportFragmentManager(), tabs, restoreItem);
        // Two pages are shown; the tab names come from the restore_tabs array passed to the
        // adapter.
        pagerAdapter.setPageCount(2);
        tabLayout.setDistributeEvenly(true);
        // ViewPager raises a limit below 1 to 1, so each neighboring page is still kept alive.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // Every indicator is drawn yellow, and selectedTab keeps whichever position the colorizer
        // was last asked about.
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                selectedTab = position;
                return Color.YELLOW;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs only while context is set: it unregisters the receiver, dismisses any
        // dialog, and clears the references.
        if (context != null) {
            if (actionReceiver != null) {
                context.unregisterReceiver(actionReceiver);
                actionReceiver = null;
            }
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            pagerAdapter = null;
            viewPager = null;
            tabLayout = null;
            context = null;
            super.onDestroy();
        }
    }

    /**
     * this method is used to handle all the view click
     */
    public void viewClickHandler(final View v) {
        //delegate the click to fragment to handle view click
        final RestoreSettingsFragment restoreSettingsFragment = pagerAdapter.getRestoreSettingsFragment();
        // Until the adapter has created the fragment, clicks routed here are ignored.
        if (restoreSettingsFragment != null) {
            restoreSettingsFragment.viewClickHandler(v);
        }
    }

    @Override
    public void onBackPressed() {
        Logger.log("onBackPressed");
        // call revertCountryLists here
        RestoreSettingsFragment restoreSettingsFragment = pagerAdapter.getRestoreSettingsFragment();
        // The revert happens before super.onBackPressed, so the lists are restored before the
        // activity finishes.
        if (restoreSettingsFragment != null) {
            Logger.log("mRestoreSettingsFragment setOldSetting");
            restoreSettingsFragment.revertCountryLists();
        }
        super.onBackPressed();
    }

    /**
     * Broadcast Listener for the background theme update intent
     */
    public class ActionBrodcastListener extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            if (action.equals("callblocker.intent.action.UPDATE_BACKGROUND_THEME")) {
            }
        }
    }
}
