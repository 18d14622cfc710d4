/*
 * Runs the home screen of a call and SMS blocker. It shows three tabs (blacklist, calls, SMS) with
 * blocked-count badges, a slide-out menu, an on/off switch for the blocking service, banner and
 * interstitial ads, and the rate and about dialogs. onCreate registers a broadcast receiver and
 * sets up the drawer. It then builds the pager and picks the starting tab from the launch intent's
 * extras. Each broadcast makes the receiver fetch the fragments the pager adapter now holds,
 * reload the relevant ones and recompute counts from BackupOperations. A drawer click is stored as
 * a pending item and runs only when the drawer reports that it has closed, and onDestroy
 * unregisters the receiver and drops view and ad references.
 */
package com.eltaria.blocker.pro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltaria.blocker.pro.AdPrefs;
import com.eltaria.blocker.pro.CallBlockageService;
import com.eltaria.blocker.pro.CallBlockerApplication;
import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.activity.fragment.BlackListFragment;
import com.eltaria.blocker.pro.activity.fragment.CallFragment;
import com.eltaria.blocker.pro.activity.fragment.MessageFragment;
import com.eltaria.blocker.pro.adapter.DrawerMenuAdapter;
import com.eltaria.blocker.pro.adapter.HomePagerAdapter;
import com.eltaria.blocker.pro.constants.tabs.HomeTab;
import com.eltaria.blocker.pro.database.BackupOperations;
import com.eltaria.blocker.pro.lib.CustomDrawerLayout;
import com.eltaria.blocker.pro.lib.DrawerIndicator;
import com.eltaria.blocker.pro.lib.DrawerToggleListener;
import com.eltaria.blocker.pro.lib.HomeSlidingTabLayout;
import com.eltaria.blocker.pro.model.DrawerItem;
import com.eltaria.blocker.pro.preferences.AppPreferences;
import com.eltaria.blocker.pro.preferences.AppUtils;
import com.eltaria.blocker.pro.preferences.Logger;
import com.eltaria.blocker.pro.theme.BlockerManager;
import com.eltaria.blocker.pro.theme.CountryList;
import com.eltaria.blocker.pro.theme.ThemeManager;
import com.github.lguipeng.library.animcheckbox.AnimCheckBox;

import java.util.ArrayList;

/**
 * Extends the support ActionBarActivity, so every action bar change in this class goes through
 * getSupportActionBar().
 */
public class HomeActivity extends ActionBarActivity {

    /**
     * Set to this in onCreate and nulled at the end of onDestroy. The ad callbacks check it for
     * null before starting an activity.
     */
    private Context context;
    private ViewPager viewPager;
    /**
     * Built by initPagerAdapter only when tabLayout has been found. onBackPressed and the receiver
     * ask it for the current fragments.
     */
    private HomePagerAdapter pagerAdapter;
    private HomeSlidingTabLayout tabLayout;

    /**
     * Loaded once at startup and shown as soon as it loads, unless settingsAd has already loaded.
     */
    private com.google.android.gms.ads.InterstitialAd interstitialAd;

    private AlertDialog alertDialog;
    /**
     * Shown from openSettings when the interstitial counter reaches its limit. Closing it starts
     * SettingsActivity, so the ad stands in for opening settings directly.
     */
    private com.google.android.gms.ads.InterstitialAd settingsAd;

    private CustomDrawerLayout drawerLayout;
    private DrawerToggleListener drawerToggle;
    /**
     * One DrawerItem per entry of the nav_drawer_items string array, in the same order.
     */
    private ArrayList<DrawerItem> drawerItems;
    private DrawerMenuAdapter drawerAdapter;
    private String[] navItems;
    private CharSequence title;
    private ListView drawerList;

    // broadcast
    private ActionBrodcastListener actionReceiver;
    private Fragment callFragment;
    private Fragment messageFragment;
    private Fragment blackListFragment;
    private View slidingTabsView;
    private View listRootView;
    private Dialog messageDialog;
    /**
     * Mirrors the stored service status. refreshServiceCheckBox reloads it from AppPreferences,
     * and toggleService flips it.
     */
    private boolean serviceEnabled;
    private AnimCheckBox serviceCheckBox;

    /**
     * Set by a drawer click and consumed in onMenuClosed, which then resets it to null and
     * pendingPosition to -1.
     */
    private DrawerItem pendingItem;
    private int pendingPosition;

    private Dialog pendingDialog;
    private RelativeLayout serviceView;

    /**
     * Drawer indicator that always reports left-to-right layout.
     */
    private DrawerIndicator drawerIndicator;

    /**
     * Calls supportInvalidateOptionsMenu() every second while message 1 keeps being re-posted
     */
    private Handler refreshHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled. Removing queued 1s before re-posting keeps at most one
            // pending, so the menu refreshes no more than once per second while the loop runs.
            if(msg.what == 1){
                supportInvalidateOptionsMenu();
                refreshHandler.removeMessages(1);
                refreshHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before setupReceiverAndListeners and setupViews look up
        // their views by id.
        setContentView(R.layout.home_layout);
        context = this;

        // The receiver is registered before the pager adapter exists, and onReceive dereferences
        // pagerAdapter. Because it was registered without a handler, its broadcasts arrive on the
        // main thread only after onCreate returns.
        setupReceiverAndListeners();
        setupViews();

        // The start tab comes from the extras. "notification_for_call" true opens the call tab,
        // false opens the SMS tab, and a missing key or missing extras opens the blacklist tab.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            if (bundle.containsKey("notification_for_call")) {
                if (bundle.getBoolean("notification_for_call")) {
                    viewPager.setCurrentItem(HomeTab.TAB_CALL.getPosition());
                } else {
                    viewPager.setCurrentItem(HomeTab.TAB_SMS.getPosition());
                }
            } else {
                viewPager.setCurrentItem(HomeTab.TAB_BLACKLIST.getPosition());
            }
        } else {
            viewPager.setCurrentItem(HomeTab.TAB_BLACKLIST.getPosition());
        }

        // The theme is applied here and again in onPostCreate, after the action bar and drawer
        // toggle are in their final state.
        applyTheme();
        loadBottomAds();

        // check for Promo
        checkPromo();
        // Sets the launcher badge to blocked calls plus blocked messages, e.g. 3 calls and 2
        // messages give a badge of 5.
        updateNotification();
    }

    private void setupViews(){
        tabLayout = (HomeSlidingTabLayout) findViewById(R.id.sliding_tabs);
        // The tab strip takes the theme's primary colour. applyTheme later sets the same colour on
        // the same view via slidingTabsView.
        tabLayout.setBackgroundColor(ThemeManager.getInstance().getPrimaryColor(context, -1));

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        initPagerAdapter();
        // setPageLimit is a HomePagerAdapter method and is separate from the ViewPager's offscreen
        // limit set on the next line.
        pagerAdapter.setPageLimit(2);
        // The offscreen page limit is the SMS tab's position from HomeTab, so how many
        // neighbouring pages stay alive follows that enum value.
        viewPager.setOffscreenPageLimit(HomeTab.TAB_SMS.getPosition());
        tabLayout.setCustomTabView(R.layout.home_tab_text_layout, R.id.tab_view_title, R.id.count_notifications);
        tabLayout.setDistributeEvenly(true);
        // The adapter is attached to the pager before the tab strip is linked to the pager, after
        // the custom tab view and even spacing have been configured.
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        tabLayout.setCustomTabColorizer(new HomeSlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // The indicator colour ignores position, so every tab uses yellow.
                return Color.YELLOW;
            }
        });
    }

    /**
     * The badge array lines up index by index with the titles: blacklist, calls, SMS. The
     * blacklist badge is always "0". Nothing is built when tabLayout is null.
     */
    public void initPagerAdapter(){
        if(tabLayout != null){
            String[] titles = new String[]{getString(R.string.blacklist), getString(R.string.calls), getString(R.string.sms)};
            String[] badgeCounts = {
                    "0",
                    String.valueOf(getCallCount()),
                    String.valueOf(getMessageCount())
            };
            pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), titles, badgeCounts);
            tabLayout.setBadgeCount(badgeCounts);
        }
    }

    /**
     * Queries both counts again from BackupOperations and redraws the badges. The tab titles stay
     * as they are.
     */
    public void refreshBadges(){
        if(tabLayout != null){
            String[] badgeCounts = {
                    "0",
                    String.valueOf(getCallCount()),
                    String.valueOf(getMessageCount())
            };
            tabLayout.setBadgeCount(badgeCounts);
            tabLayout.updateBadgeViews();
        }
    }

    /**
     * Takes counts the caller already has, so the receiver can reuse the same numbers for the
     * launcher badge total without another query.
     */
    public void updateBadgeCounts(int callCount, int messageCount){
        if(tabLayout != null){
            String[] badgeCounts = {"0",
                    String.valueOf(callCount),
                    String.valueOf(messageCount)
            };
            tabLayout.setBadgeCount(badgeCounts);
            tabLayout.updateBadgeViews();
        }
    }

    private void checkPromo(){
        showPromoIfNeeded();
    }

    /**
     * The message shows only when the normal-dialog flag is set and the user is not a first user.
     * The dialog's OK button clears that flag, so it appears once until something sets it again.
     */
    private void showPromoIfNeeded(){
        if(AppPreferences.isNormalDialog(context)){
            if(!AppPreferences.isFirstUser(context)){
                showAlert(context, AppPreferences.getNormalDialogMsg(context));
            }
        }
    }

    private void updateNotification(){
        int callCount = BackupOperations.getBlockedCount(context, "call");
        int messageCount = BackupOperations.getBlockedCount(context, "message");
        int total = callCount + messageCount;
        AppUtils.setBadgeCount(context, total);
    }

    /**
     * Each call queries BackupOperations again; nothing is cached.
     */
    public int getMessageCount() {
        return BackupOperations.getBlockedCount(context, "message");
    }

    public int getCallCount() {
        return BackupOperations.getBlockedCount(context, "call");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls see the new one. Unlike onCreate,
        // the extras are not used to switch tabs here.
        setIntent(intent);
        loadBottomAds();
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {

        // A BlackListFragment held by the adapter decides the branch. With it, back either shows
        // the rate prompt or exits; without it, the pager moves to the blacklist tab.
        blackListFragment = pagerAdapter.getBlackListFragment();
        if (blackListFragment != null && blackListFragment instanceof BlackListFragment) {
            if(AppPreferences.isShowRateDialog(context)){
                // The flag is cleared before the dialog is shown, so the rate prompt appears at
                // most once per setting of the flag, whichever button is pressed.
                AppPreferences.setShowRateDialog(context, false);
                String dialogMessage = AppPreferences.getShowRateMsg(context);
                // An empty stored message falls back to the built-in rate description.
                if(TextUtils.isEmpty(dialogMessage)){
                    dialogMessage = getString(R.string.rate_app_desc);
                }
                showRateDialog(getString(R.string.rate_app), dialogMessage,
                        getString(R.string.rate_now), getString(R.string.later), false);
            } else {
                super.onBackPressed();
            }
        } else {
            viewPager.setCurrentItem(HomeTab.TAB_BLACKLIST.getPosition());
        }
    }

    /**
     * Builds the promo alert on a themed wrapper: the Holo light dialog theme from Honeycomb on,
     * the light no-title theme before. Any exception while building or showing is swallowed,
     * leaving no dialog.
     */
    public void showAlert(final Context context, String message) {

        alertDialog = null;

        try {

            Context themedContext = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                themedContext = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            } else {
                themedContext = new ContextThemeWrapper(context, android.R.style.Theme_Light_NoTitleBar);
            }

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(themedContext);

            // set message and title
            alertDialogBuilder.setMessage(message).setTitle(context.getResources().getString(R.string.msg_for_you));

            alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which){
                    // Pressing OK clears the normal-dialog flag, which stops showPromoIfNeeded
                    // from showing it again.
                    AppPreferences.setNormalDialog(context, false);
                    dialog.dismiss();
                }
            });
            // create alert dialog
            alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();

        } catch (Exception e) {
        }
    }

    /**
     * Runs only when the notification preference is on. The text format depends on which counts
     * are positive, and with both at zero the notification is cancelled.
     */
    private void updateBlockNotification(Context context){
        if(AppPreferences.isShowNotification(context)){
            String text = "";
            int callCount = BackupOperations.getBlockedCount(context, "call");
            int messageCount = BackupOperations.getBlockedCount(context, "message");
            // Examples: 2 calls and 0 messages use the call format with 2; 2 calls and 3 messages
            // switch to the combined format with 2 and 3; 0 calls and 3 messages use the SMS
            // format with 3.
            if(callCount > 0){
                text = String.format(context.getString(R.string.noti_call_blocked), callCount);
                if(messageCount > 0){
                    text = String.format(context.getString(R.string.noti_call_sms_blocked), callCount, messageCount);
                }
            }else if(messageCount > 0){
                text = String.format(context.getString(R.string.noti_sms_blocked), messageCount);
            }
            if(!TextUtils.isEmpty(text)){
                BlockerManager.getInstance().showNotification(context, text, true);
            }else{
                BlockerManager.getInstance().cancelNotification(context);
            }
        }
    }


    /**
     * The tab strip and list root views are looked up once and cached. onDestroy nulls them again.
     */
    private void applyTheme(){
        if(slidingTabsView == null){
            slidingTabsView = findViewById(R.id.sliding_tabs);
        }
        if(listRootView == null){
            listRootView = findViewById(R.id.list_main_root);
        }
        slidingTabsView.setBackgroundColor(ThemeManager.getInstance().getPrimaryColor(context, -1));
        listRootView.setBackgroundColor(getResources().getColor(R.color.white));
        // The test is strictly greater than HONEYCOMB, so HONEYCOMB itself takes the second
        // branch. Both branches set the primary colour and a white HTML title; the second also
        // sets the drawer icon, the custom action bar view and the display flags.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ThemeManager.getInstance().getPrimaryColor(context, -1)));
            getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.actionbar_app_name) + " </font>"));
        } else {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ThemeManager.getInstance().getPrimaryColor(context, -1)));
            getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>" + getString(R.string.actionbar_app_name) + " </font>"));
            getSupportActionBar().setIcon(getResources().getDrawable(R.drawable.ic_ab_drawer));
            getSupportActionBar().setCustomView(R.layout.action_bar_layout);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Ads are considered only when they may be shown, interstitials are enabled and an ad unit id
     * exists. In every other case settings open directly.
     */
    private void openSettings(){
        if(AppUtils.canShowAds(context)){
            if(AppUtils.isInterstitialEnabled(context) && !TextUtils.isEmpty(AdPrefs.getInterstitialAdUnitId(context))){
                // The ad is due only when the counter exactly equals the limit. With a limit of 3
                // and the counter at 1: open 1 goes to 2, open 2 goes to 3, open 3 matches, resets
                // to 1, shows the ad and ends at 2. After that the ad comes on every second open.
                if(AdPrefs.getInterstitial1Limit(context) == AdPrefs.getInterstitial1Counter(context)){
                    // restart the counter
                    AdPrefs.setInterstitial1Counter(context, 1);
                    // When the ad has not loaded, settings open at once so the click is not lost.
                    if(settingsAd != null && settingsAd.isLoaded()){
                        settingsAd.show();
                    }else{
                        startActivity(new Intent(context, SettingsActivity.class));
                    }
                }else{
                    startActivity(new Intent(context, SettingsActivity.class));
                }
                // Runs after both branches, so a reset to 1 ends at 2.
                AdPrefs.setInterstitial1Counter(context, AdPrefs.getInterstitial1Counter(context) + 1);
            }else{
                startActivity(new Intent(context, SettingsActivity.class));
            }
        }else{
            startActivity(new Intent(context, SettingsActivity.class));
        }
    }

    private void loadSettingsAd(){
        // Unlike loadInterstitialAd, this request is made without checking AppUtils.canShowAds.
        // openSettings does that check before showing.
        settingsAd = new com.google.android.gms.ads.InterstitialAd(context);
        settingsAd.setAdUnitId(AdPrefs.getInterstitialAdUnitId(context));
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .build();
        settingsAd.loadAd(adRequest);
        settingsAd.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
            }

            // Closing the ad is what opens settings when openSettings showed the ad instead of
            // starting SettingsActivity.
            @Override
            public void onAdClosed() {
                if(context != null){
                    startActivity(new Intent(context, SettingsActivity.class));
                }
            }
        });
    }

    private void loadInterstitialAd(){
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        interstitialAd.setAdUnitId(AdPrefs.getInterstitialAdUnitId(context));
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                // settingsAd is read without a null check, so loadSettingsAd must have run first.
                // Skipping the show while the settings ad is loaded keeps the two ads from both
                // appearing on their own.
                if(context != null && !settingsAd.isLoaded() && interstitialAd.isLoaded()){
                    interstitialAd.show();
                }
            }
        });
        // The listener is attached first, so a load that finishes later still reaches onAdLoaded.
        if(AppUtils.canShowAds(context)){
            interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        }
    }

    private void setupReceiverAndListeners(){
        // Enables the home button that drawerToggle handles in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        actionReceiver = new ActionBrodcastListener();
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("callblocker.intent.action.UPDATE_BACKGROUND_THEME");
        actionFilter.addAction("callblocker.intent.action.settings.update");
        actionFilter.addAction("callblocker.intent.action.MESSAGE_LIST_UPDATED");
        actionFilter.addAction("callblocker.intent.action.BLAOCK_LIST_UPDATED");
        actionFilter.addAction("callblocker.intent.action.CALL_LIST_UPDATED");
        actionFilter.addAction("callblocker.intent.action.MESSAGE_DB_UPDATED");
        actionFilter.addAction("callblocker.intent.action.ACTION_INTENT_STATUS_DB_UPDATED");
        actionFilter.addAction("callblocker.intent.action.PREMIUM_PACKAGE1_PURCHASED");
        actionFilter.addAction("callblocker.intent.action.PREMIUM_PACKAGE2_PURCHASED");
        actionFilter.addAction("callblocker.intent.action.PREMIUM_PACKAGE3_PURCHASED");
        actionFilter.addAction("callblocker.intent.action.REMOVE_ADS_PURCHASED");
        actionFilter.addAction("callblocker.intent.action.MYINBOX_COUNT_UPDATE");
        // Registered on the activity and unregistered in onDestroy. Every action listed above must
        // also be matched in onReceive, or its broadcast does nothing.
        registerReceiver(actionReceiver, actionFilter);
        // The drawer must be set up before onPostCreate, which calls drawerToggle.syncState.
        setupDrawer();

        serviceView = (RelativeLayout)findViewById(R.id.service_view);
        serviceCheckBox = (AnimCheckBox)findViewById(R.id.service_cb_imageview);

        // The checkbox starts from the stored status rather than from serviceEnabled's default.
        refreshServiceCheckBox();

        serviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleService();
            }
        });

        // for drawer Menu
        loadSettingsAd();
        loadInterstitialAd();
    }

    private void toggleService(){
        // The flipped value is saved first, so the check box refresh at the end reads back the new
        // status.
        serviceEnabled = !serviceEnabled;
        AppPreferences.setServiceStatus(context, serviceEnabled);
        if(serviceEnabled){
            context.startService(new Intent(context, CallBlockageService.class));
            AppUtils.showToast(context, getString(R.string.blocking_enabled));
        }else{
            try {
                // Builds the stop intent from the class name and adds the "action.stop" action. A
                // ClassNotFoundException is only logged, which leaves the status saved as disabled
                // with no stop request sent.
                Intent callBlockService = new Intent(context, Class.forName(CallBlockageService.class.getName()));
                callBlockService.setAction("action.stop");
                context.stopService(callBlockService);
                AppUtils.showToast(context, getString(R.string.blocking_disable));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                Logger.log("TEST", "switchServiceCheckbox ERR->" + e.getMessage());
            }
        }

        // Re-reads the preference, so the check box always follows what was stored.
        refreshServiceCheckBox();
    }

    private void refreshServiceCheckBox(){
        serviceEnabled = AppPreferences.isServiceStatus(context);
        if(serviceEnabled){
            serviceCheckBox.setChecked(true, true);
        }else{
            serviceCheckBox.setChecked(false, true);
        }
    }

    /**
     * Empty body with no super call, so nothing is added to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the home button first. Only when it declines is the item id
        // checked.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.menu_check_pro:
                startActivity(new Intent(context, PremiumActivity.class));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu XML is inflated every time the menu is rebuilt, including through
        // supportInvalidateOptionsMenu from the handler and the purchase broadcasts.
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Keeps the title in a field as well. applyTheme later replaces the action bar title with
        // its own white HTML title.
        this.title = title;
        getSupportActionBar().setTitle(this.title);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState runs after restore so the drawer indicator matches the drawer's open or closed
        // state.
        drawerToggle.syncState();
        applyTheme();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle gets the new configuration so the indicator matches it.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Slide menu item click listener
     * */
    private class ItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only records the click and closes the drawer. The action runs in onMenuClosed, after
            // the drawer has finished closing.
            drawerLayout.closeMenu();
            pendingItem = drawerAdapter.getDrawerItem(position);
            pendingPosition = position;
        }
    }

    /**
     * Draw menu click listener
     * @param position clicked position
     * @param itemName title of the clicked item
     */
    private void handleDrawerItem(int position, String itemName){
        // Matches the clicked title against the localised menu strings, ignoring case. position is
        // not used, and a title that matches none of them does nothing.
        if(itemName.equalsIgnoreCase(getString(R.string.slider_settings))){
            openSettings();
        }else if(itemName.equalsIgnoreCase(getString(R.string.slider_skins))){
            startActivity(new Intent(context, ThemeActivity.class));
        }
        else if(itemName.equalsIgnoreCase(getString(R.string.slider_updates))){
            openDeveloperPage();
        }
        else if(itemName.equalsIgnoreCase(getString(R.string.slider_about))){
            showAboutDialog();
        }
        else if(itemName.equalsIgnoreCase(getString(R.string.slider_rate))){
            openRateApp();
        }
    }

    private void openDeveloperPage(){
        // Tries the market: URI first. If no app can handle it, ActivityNotFoundException sends
        // the same search to the store's web page.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Publisher"));
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Publisher"));
            startActivity(intent);
        }
    }

    private void openRateApp(){
        try {
            // The store page is chosen from this app's own package name. A web URL is the fallback
            // when no store app is present.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+context.getPackageName()));
            startActivity(intent);
        } catch (android.content.ActivityNotFoundException anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+context.getPackageName()));
            startActivity(intent);
        }
    }

    private void showAboutDialog() {
        PackageInfo pInfo = null;
        try {
            // The version name comes from this package's PackageInfo. If the lookup fails, the
            // stack trace is printed and no dialog is shown.
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

            String dialogDesc = getString(R.string.app_name_message) + " " + getString(R.string.app_name) + "\n\n";
            String versionString = getString(R.string.app_version)+ " " + pInfo.versionName + "\n\n";
            String messageString = getString(R.string.response_message);

            // Message order: app name line, version line, then the response text, with a blank
            // line after each of the first two.
            dialogDesc = dialogDesc + versionString + messageString;

            showAboutDialogView(getString(R.string.about), dialogDesc, getString(R.string.ok), getString(R.string.contact), false);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the slide menu
     * */
    private void setupDrawer(){
        // The null check on drawerLayout makes repeated calls do nothing, so the drawer, adapter
        // and toggle are built only once.
        if(drawerLayout == null){

            drawerIndicator = new DrawerIndicator(this){
                @Override
                public boolean isRtl() {
                    return false;
                }
            };
            navItems = getResources().getStringArray(R.array.nav_drawer_items);
            drawerLayout = (CustomDrawerLayout) findViewById(R.id.drawer_layout);
            drawerList = (ListView) findViewById(R.id.list_slidermenu);
            drawerItems = new ArrayList<DrawerItem>();
            // Items are created in string-array order, so list positions match the array indexes.
            for(int i=0; i<navItems.length; i++){
                drawerItems.add(new DrawerItem(navItems[i]));
            }

            // setting the nav drawer list adapter
            drawerList.setOnItemClickListener(new ItemClickListener());

            drawerAdapter = new DrawerMenuAdapter(HomeActivity.this);

            drawerAdapter.setItems(drawerItems);
            drawerList.setAdapter(drawerAdapter);
            drawerToggle = new DrawerToggleListener(this, drawerLayout, drawerIndicator, R.string.app_name, R.string.app_name) {
                /**
                 * Called when the drawer has closed; runs the pending item action.
                 */
                @Override
                public void onMenuClosed(View view) {
                    // pendingPosition starts at 0, not -1, so the null check on pendingItem is
                    // what blocks a run before the first click. Clearing both afterwards stops the
                    // next close from repeating the action.
                    if(pendingPosition != -1 && pendingItem != null){
                        handleDrawerItem(pendingPosition, pendingItem.getTitle());
                        pendingPosition = -1;
                        pendingItem = null;
                    }
                }
                /**
                 * Called when the drawer has opened.
                 */
                @Override
                public void onMenuOpened(View view) {
                    // The list is refreshed each time the drawer opens, so item views are redrawn
                    // from the adapter's current data.
                    drawerAdapter.notifyDataSetChanged();
                }
            };

            // Set the drawer toggle as the DrawerListener
            drawerLayout.setDrawerListener(drawerToggle);
        }
    }

    /**
     * The context parameter of onReceive hides the activity field. Code that needs the activity's
     * context uses HomeActivity.this.context.
     */
    public class ActionBrodcastListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Fragments are fetched again on every broadcast, because the adapter may have
            // recreated them. Each instanceof test also rejects null.
            blackListFragment = pagerAdapter.getBlackListFragment();
            messageFragment = pagerAdapter.getMessageFragment();
            callFragment = pagerAdapter.getCallFragment();
            // Theme change: restyles the activity, then reloads all three lists so their rows pick
            // up the new colours.
            if(action.equals("callblocker.intent.action.UPDATE_BACKGROUND_THEME")){
                applyTheme();
                if(blackListFragment != null && blackListFragment instanceof BlackListFragment){
                    // Every fragment reload is preceded by setting the CountryList loaded flag to
                    // true.
                    CountryList.getInstance().setLoaded(true);
                    ((BlackListFragment)blackListFragment).reloadBlackList();
                }
                if(messageFragment != null && messageFragment instanceof MessageFragment){
                    CountryList.getInstance().setLoaded(true);
                    ((MessageFragment)messageFragment).reloadMessages();
                }
                if(callFragment != null && callFragment instanceof CallFragment){
                    CountryList.getInstance().setLoaded(true);
                    ((CallFragment)callFragment).reloadCalls();
                }
            }else if(action.equals("callblocker.intent.action.settings.update")){
                if(blackListFragment != null && blackListFragment instanceof BlackListFragment){
                    CountryList.getInstance().setLoaded(true);
                    ((BlackListFragment)blackListFragment).reloadBlackList();
                }
                if(messageFragment != null && messageFragment instanceof MessageFragment){
                    CountryList.getInstance().setLoaded(true);
                    ((MessageFragment)messageFragment).reloadMessages();
                }
                if(callFragment != null && callFragment instanceof CallFragment){
                    CountryList.getInstance().setLoaded(true);
                    ((CallFragment)callFragment).reloadCalls();
                }
            }else if(action.equals("callblocker.intent.action.CALL_LIST_UPDATED")){
                refreshBadges();
                if(blackListFragment != null && blackListFragment instanceof BlackListFragment){
                    CountryList.getInstance().setLoaded(true);
                    ((BlackListFragment)blackListFragment).reloadBlackList();
                }
                if(callFragment != null && callFragment instanceof CallFragment){
                    CountryList.getInstance().setLoaded(true);
                    ((CallFragment)callFragment).reloadCalls();
                }
            }
            else if(action.equals("callblocker.intent.action.MESSAGE_LIST_UPDATED")){
                refreshBadges();
                if(blackListFragment != null && blackListFragment instanceof BlackListFragment){
                    CountryList.getInstance().setLoaded(true);
                    ((BlackListFragment)blackListFragment).reloadBlackList();
                }
                if(messageFragment != null && messageFragment instanceof MessageFragment){
                    CountryList.getInstance().setLoaded(true);
                    ((MessageFragment)messageFragment).reloadMessages();
                }
            }
            else if(action.equals("callblocker.intent.action.BLAOCK_LIST_UPDATED")){
                CountryList.getInstance().setLoaded(true);
                if(blackListFragment != null && blackListFragment instanceof BlackListFragment){
                    ((BlackListFragment)blackListFragment).reloadBlackList();
                }
            }else if(action.equals("callblocker.intent.action.MESSAGE_DB_UPDATED")){
                int callCount = getCallCount();
                int messageCount = getMessageCount();
                updateBadgeCounts(callCount, messageCount);
                if(callFragment != null && callFragment instanceof CallFragment){
                    CountryList.getInstance().setLoaded(true);
                    ((CallFragment)callFragment).reloadCalls();
                }

                int total = callCount + messageCount;

                if(messageFragment != null && messageFragment instanceof MessageFragment){
                    CountryList.getInstance().setLoaded(true);
                    ((MessageFragment)messageFragment).reloadMessages();
                }
                AppUtils.setBadgeCount(HomeActivity.this.context, total);

                if(blackListFragment != null && blackListFragment instanceof BlackListFragment){
                    CountryList.getInstance().setLoaded(true);
                    ((BlackListFragment)blackListFragment).reloadBlackList();
                }
                // Uses the receiver's context parameter. updateBlockNotification passes it on to
                // BackupOperations and BlockerManager.
                updateBlockNotification(context);
            }else if(action.equals("callblocker.intent.action.ACTION_INTENT_STATUS_DB_UPDATED")){
                int callCount = getCallCount();
                int messageCount = getMessageCount();
                updateBadgeCounts(callCount, messageCount);
                // The total queries the message count a second time, and that result goes to the
                // launcher badge.
                int total = callCount + getMessageCount();
                AppUtils.setBadgeCount(HomeActivity.this.context, total);
                if(blackListFragment != null && blackListFragment instanceof BlackListFragment){
                    CountryList.getInstance().setLoaded(true);
                    ((BlackListFragment)blackListFragment).reloadBlackList();
                }
                updateBlockNotification(context);
            }
            else if(action.equals("callblocker.intent.action.PREMIUM_PACKAGE1_PURCHASED")
                    || action.equals("callblocker.intent.action.PREMIUM_PACKAGE2_PURCHASED")
                    || action.equals("callblocker.intent.action.PREMIUM_PACKAGE3_PURCHASED")){
                // After a premium purchase the options menu is rebuilt and the banner is reloaded,
                // so AppUtils can apply the new purchase state.
                supportInvalidateOptionsMenu();
                loadBottomAds();
            }else if(action.equals("callblocker.intent.action.REMOVE_ADS_PURCHASED")){
                loadBottomAds();
            }
        }
    }

    private void loadBottomAds(){
        // Fills the bottom_ads_view container with the banner for the configured unit id. It runs
        // on create, on every new intent and after purchases.
        AppUtils.loadBannerAd(this, (RelativeLayout) findViewById(R.id.bottom_ads_view), AdPrefs.getBannerAdUnitId(context));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the passcode as active while this screen is in the foreground. onPause and onStop
        // clear it again.
        CallBlockerApplication.setPasscodeActive();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CallBlockerApplication.clearPasscodeActive();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CallBlockerApplication.clearPasscodeActive();
    }

    @Override
    protected void onDestroy() {
        // All cleanup, including super.onDestroy, runs inside this check on context.
        if(context != null){
            CallBlockerApplication.clearPasscodeActive();
            if(actionReceiver != null){
                // Unregisters the receiver registered in setupReceiverAndListeners and nulls the
                // field, so a second destroy pass skips it.
                context.unregisterReceiver(actionReceiver);
                actionReceiver = null;
            }

            if (pendingDialog != null) {
                pendingDialog.dismiss();
                pendingDialog = null;
            }

            if(refreshHandler != null){
                // Dropping any queued refresh message before nulling the handler stops it from
                // invalidating the menu after destroy.
                refreshHandler.removeMessages(1);
                refreshHandler = null;
            }

            if(messageDialog != null){
                messageDialog.dismiss();
                messageDialog = null;
            }

            slidingTabsView = null;
            interstitialAd = null;
            settingsAd = null;
            alertDialog = null;

            drawerList = null;
            listRootView = null;

            drawerLayout = null;
            drawerToggle = null;
            drawerItems = null;
            drawerAdapter = null;
            navItems = null;

            // context is nulled last, because the earlier steps use it.
            context = null;

            super.onDestroy();
        }
    }

    /**
     * Show the dialog for rate the App
     */
    private void showRateDialog(String title, String message, String positiveText, String cancelText, boolean hideCancel) {

        // Inflate the rate message contents
        View messageView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.rate_dialog_view, null, false);

        // The inflated layout supplies its own themed background. The translucent dialog style
        // below leaves that background as the only visible frame.
        RelativeLayout mainLayout = (RelativeLayout) messageView.findViewById(R.id.contents_view);
        mainLayout.setBackgroundDrawable(ThemeManager.getInstance().getDialogBackground(context, -1));

        Button okButton = (Button) messageView.findViewById(R.id.ok_button);
        Button cancelButton = (Button) messageView.findViewById(R.id.cancel_button);

        okButton.setBackgroundDrawable(ThemeManager.getInstance().getButtonBackground(context, -1));
        okButton.setTextAppearance(context, ThemeManager.getInstance().getButtonTextAppearance(context, -1));

        cancelButton.setBackgroundDrawable(ThemeManager.getInstance().getButtonBackground(context, -1));
        cancelButton.setTextAppearance(context, ThemeManager.getInstance().getButtonTextAppearance(context, -1));


        TextView titleTextView = (TextView) messageView.findViewById(R.id.title_textview);
        TextView messageTextView = (TextView) messageView.findViewById(R.id.message_textview);

        // messageDialog is shared with the about dialog, so opening either one first dismisses
        // whatever is showing.
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
        // Uses the translucent no-title theme, so only the inflated layout is visible.
        messageDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        messageDialog.setContentView(messageView);
        messageDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false lets the event continue after the dismiss.
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        // Touches outside do not close the dialog. Only the buttons or the back key do.
        messageDialog.setCanceledOnTouchOutside(false);

        titleTextView.setText(title);
        messageTextView.setText(message);
        // hideCancel removes the cancel button from the layout, leaving only the positive button.
        if (hideCancel) {
            okButton.setText(positiveText);
            cancelButton.setVisibility(View.GONE);
        } else {
            okButton.setText(positiveText);
            cancelButton.setText(cancelText);
        }

        // On click of the OK button, open the store page and close the activity
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
                openRateApp();
                finish();
            }
        });

        // When you click the negative button, close the dialog and the activity
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining also finishes the activity, because the dialog was opened by a back
                // press that was meant to exit.
                messageDialog.dismiss();
                finish();
            }
        });
        messageDialog.show();
    }

    /**
     * Show the dialog for about this app
     */
    private void showAboutDialogView(String title, String message, String positiveText, String cancelText, boolean hideCancel) {

        // Inflate the about message contents
        View messageView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.about_dialog_view, null, false);

        // Same construction as the rate dialog, but with the about layout and an extra text view
        // for the contact address.
        RelativeLayout mainLayout = (RelativeLayout) messageView.findViewById(R.id.contents_view);
        mainLayout.setBackgroundDrawable(ThemeManager.getInstance().getDialogBackground(context, -1));

        Button okButton = (Button) messageView.findViewById(R.id.ok_button);
        Button cancelButton = (Button) messageView.findViewById(R.id.cancel_button);

        okButton.setBackgroundDrawable(ThemeManager.getInstance().getButtonBackground(context, -1));
        okButton.setTextAppearance(context, ThemeManager.getInstance().getButtonTextAppearance(context, -1));

        cancelButton.setBackgroundDrawable(ThemeManager.getInstance().getButtonBackground(context, -1));
        cancelButton.setTextAppearance(context, ThemeManager.getInstance().getButtonTextAppearance(context, -1));


        TextView titleTextView = (TextView) messageView.findViewById(R.id.title_textview);
        TextView messageTextView = (TextView) messageView.findViewById(R.id.message_textview);

        TextView emailTextView = (TextView) messageView.findViewById(R.id.email_textview);
        // The contact address shown here is the same one sendFeedbackEmail uses for the mail
        // recipient.
        emailTextView.setText("feedback@mail.example");

        // Dismisses any open rate or about dialog first, so only one messageDialog is open at a
        // time.
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
        messageDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        messageDialog.setContentView(messageView);
        messageDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        messageDialog.setCanceledOnTouchOutside(false);

        titleTextView.setText(title);
        messageTextView.setText(message);
        if (hideCancel) {
            okButton.setText(positiveText);
            cancelButton.setVisibility(View.GONE);
        } else {
            okButton.setText(positiveText);
            cancelButton.setText(cancelText);
        }

        // On click of the OK button, simply close the dialog
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        });

        // When you click the negative button, open the feedback mail and close the dialog
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the mail draft with no user text, so the body ends right after the message
                // label.
                sendFeedbackEmail("");
                messageDialog.dismiss();
            }
        });
        messageDialog.show();
    }

    /**
     * Sent feedback to developer by email
     * @param feedback message text appended to the mail body
     */
    private void sendFeedbackEmail(final String feedback) {
        // The outer try covers starting the mail app. When no app can handle the intent, the
        // failure is logged and a no-email-client toast is shown.
        try {

            String versionString = "";
            String body = "";
            // The inner try covers building the body. Any failure here empties the body, but
            // versionString keeps whatever was set before the failure, so the subject can still
            // carry the version.
            try {

                String model = Build.MODEL;
                String version =  Build.VERSION.RELEASE;
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                versionString = getString(R.string.app_version)+ " " + pInfo.versionName + "";

                // Body order: app name, version, device model, OS release, then the message label
                // and the feedback text, with a blank line between the first four parts.
                String bodyString = getString(R.string.app_name_feedback) + " " + getString(R.string.app_name) + " \n\n";
                bodyString = bodyString + versionString + "\n\n";
                String deviceString = getString(R.string.device_name_feedback) + " " + model + " \n\n";
                bodyString = bodyString + deviceString;

                String osString = getString(R.string.os_version)+ " " + version + "";

                bodyString = bodyString + osString + "\n\n";

                String messageString = getString(R.string.your_message)+ " "+ feedback;
                bodyString = bodyString + messageString;
                body = bodyString;

            } catch (Exception e) {
                e.printStackTrace();
                body = "";
            }

            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:feedback@mail.example"));  // only email apps should handle this
            // The subject ends with versionString, which stays empty when the package lookup
            // failed.
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_about) +" " + getString(R.string.app_name) + " " + versionString);
            intent.putExtra(Intent.EXTRA_TEXT, body);
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TEST","Error:"+e.getMessage());
            AppUtils.showToast(context, getString(R.string.no_email_client));
        }
    }
}
