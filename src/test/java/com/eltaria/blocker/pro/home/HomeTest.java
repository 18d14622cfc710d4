/*
 * Exercises the home screen's three tabs under Robolectric: block list at index 0, call history at
 * 1 and message history at 2. It also covers the drawer, the menu, back handling and the broadcast
 * refresh. Each test seeds the database through DatabaseHelper before starting Home. setUp makes
 * AsyncTasks run inline, and every action that posts work is followed by idle() so posted results
 * land before the asserts. Helpers read badges from the sliding tab strip and build list rows
 * straight from the unwrapped adapter. Started activities, services, dialogs and toasts are read
 * back from Robolectric shadows.
 */
package com.eltaria.blocker.pro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaria.blocker.pro.CallBlockageService;
import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.activity.ExportHistoryActivity;
import com.eltaria.blocker.pro.activity.HomeActivity;
import com.eltaria.blocker.pro.activity.PremiumActivity;
import com.eltaria.blocker.pro.activity.SettingsActivity;
import com.eltaria.blocker.pro.activity.SplashActivity;
import com.eltaria.blocker.pro.activity.ThemeActivity;
import com.eltaria.blocker.pro.activity.WordSeriesActivity;
import com.eltaria.blocker.pro.database.DatabaseHelper;
import com.eltaria.blocker.pro.lib.CustomDrawerLayout;
import com.eltaria.blocker.pro.model.HistoryItem;
import com.eltaria.blocker.pro.preferences.AppPreferences;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The home screen, started as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The Robolectric application, used for the database calls and for shadow queries on
     * broadcasts and services. Robolectric gives each test a fresh application, so history, block
     * list and preferences start empty every time.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The lists load in AsyncTasks: run them in place; their results still come through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Builds a HomeActivity with the given intent and sets it up fully, then idles so the inline
     * list loads deliver their results. Each call makes a new activity, and earlier ones in the
     * same test stay alive.
     */
    private HomeActivity start(Intent intent) {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Advances the main looper by two seconds, which runs posted work and any delayed runnables
     * due within that window. Effects scheduled later than that would not be seen by the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * sliding_tabs holds one child, the tab strip, whose children are the tab views in pager
     * order. Each tab carries a count_notifications TextView, so tab 1 gives the call badge and
     * tab 2 the message badge.
     */
    private static TextView badge(HomeActivity a, int tab) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) a.findViewById(R.id.sliding_tabs)).getChildAt(0);
        return (TextView) strip.getChildAt(tab).findViewById(R.id.count_notifications);
    }

    /**
     * Scans the broadcasts sent so far from newest to oldest and returns badge_count from the
     * latest launcher-badge update. Counts sent earlier by other activities in the same test are
     * therefore ignored. -1 means no such broadcast was sent, or the latest one had no count.
     */
    private static int launcherBadge() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }

    /**
     * A ListView with header or footer views wraps its adapter in HeaderViewListAdapter, whose
     * count includes those views. Unwrapping leaves only the data rows, so position 0 is the first
     * stored item.
     */
    private static ListAdapter items(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /**
     * Builds a fresh row view for that position from the unwrapped adapter instead of reading the
     * one on screen. Its buttons still act on that data item, but a click on it bypasses the
     * ListView's item-click handling.
     */
    private static View row(HomeActivity a, int listId, int position) {
        ListView list = (ListView) a.findViewById(listId);
        return items(list).getView(position, null, list);
    }

    /**
     * Robolectric removes each started activity as it is read, so every call consumes one start;
     * null when none is left.
     */
    private Intent next(HomeActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Reads the message history from the database on each call, so the asserts see the stored
     * state rather than the list on screen.
     */
    private List<HistoryItem> messages() {
        return DatabaseHelper.getHistory(app, "message");
    }

    @Test
    public void opensOnTheTabTheExtrasChooseAndShowsTheCounts() throws Exception {
        // Two calls and one message should give a call badge of 2, a message badge of 1 and a
        // launcher total of 2 + 1 = 3.
        DatabaseHelper.addHistory(app, "call", "111", "Ann", null);
        DatabaseHelper.addHistory(app, "call", "112", "Ben", null);
        DatabaseHelper.addHistory(app, "message", "222", "Cat", "hello");

        // notification_for_call true opens the calls tab (1), false the messages tab (2), and no
        // extra at all the block list tab (0).
        HomeActivity calls = start(new Intent().putExtra("notification_for_call", true));
        assertEquals(1, ((ViewPager) calls.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("2", badge(calls, 1).getText().toString());
        assertEquals("1", badge(calls, 2).getText().toString());
        // The block list tab has no unread count, so its badge is hidden rather than shown as 0.
        assertEquals(View.GONE, badge(calls, 0).getVisibility());
        assertEquals(3, launcherBadge());

        HomeActivity sms = start(new Intent().putExtra("notification_for_call", false));
        assertEquals(2, ((ViewPager) sms.findViewById(R.id.viewpager)).getCurrentItem());
        HomeActivity plain = start(new Intent());
        assertEquals(0, ((ViewPager) plain.findViewById(R.id.viewpager)).getCurrentItem());
        // the launch interstitial is requested, and so loaded
        Field launchAd = HomeActivity.class.getDeclaredField("interstitialAd");
        // interstitialAd is read by reflection, so renaming that field in HomeActivity breaks this
        // test at run time rather than at compile time.
        launchAd.setAccessible(true);
        assertTrue(((InterstitialAd) launchAd.get(plain)).isLoaded());
    }

    @Test
    public void blockListShowsStoredEntriesRemovesOneAndOpensAddNumber() {
        DatabaseHelper.addBlockEntry(app, "555", "Spam", true, true);
        DatabaseHelper.addBlockEntry(app, "556", "Ads", true, false);
        HomeActivity a = start(new Intent());
        ListView list = (ListView) a.findViewById(R.id.blacklist_list_view);
        // This count uses the adapter without unwrapping it, so it only holds while the block list
        // has no header or footer views.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("555", ((TextView) row(a, R.id.blacklist_list_view, 0).findViewById(R.id.blacklist_number_textview)).getText().toString());

        // The row's remove button deletes the first entry from the database and from the list at
        // once, with no idling needed.
        row(a, R.id.blacklist_list_view, 0).findViewById(R.id.blacklist_remove_button).performClick();
        assertEquals(1, DatabaseHelper.getBlockList(app).size());
        assertEquals("556", DatabaseHelper.getBlockList(app).get(0).getNumber());
        assertEquals(1, list.getAdapter().getCount());

        // The SMS add button must open WordSeriesActivity carrying add_number_sms_tab; only the
        // extra's presence is checked, not its value.
        a.findViewById(R.id.blacklist_add_sms_button).performClick();
        Intent add = next(a);
        assertEquals(WordSeriesActivity.class.getName(), add.getComponent().getClassName());
        assertTrue(add.hasExtra("add_number_sms_tab"));
    }

    @Test
    public void callAndSmsListsShowTheirHistory() {
        DatabaseHelper.addHistory(app, "call", "111", "Ann", null);
        DatabaseHelper.addHistory(app, "message", "222", "Cat", "hello");
        HomeActivity a = start(new Intent());
        // Each history type must land only in its own list: one call row and one message row.
        assertEquals(1, items((ListView) a.findViewById(R.id.call_list_view)).getCount());
        assertEquals("Ann", ((TextView) row(a, R.id.call_list_view, 0).findViewById(R.id.history_name_textview)).getText().toString());
        assertEquals(1, items((ListView) a.findViewById(R.id.msg_list_view)).getCount());
        assertEquals("hello", ((TextView) row(a, R.id.msg_list_view, 0).findViewById(R.id.history_body_textview)).getText().toString());
    }

    @Test
    public void smsRowMarksReadOnTapCallsBackRepliesAndBlocks() {
        DatabaseHelper.addHistory(app, "message", "222", "Cat", "hello");
        HomeActivity a = start(new Intent().putExtra("notification_for_call", false));
        ListView list = (ListView) a.findViewById(R.id.msg_list_view);
        // The item position includes the header count, since header views come first in a
        // ListView. The idle lets the mark-as-read write and the badge recount finish.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        idle();
        assertEquals("read", messages().get(0).getStatus());
        assertEquals(View.GONE, badge(a, 2).getVisibility());

        // The call, reply and block buttons act at once. The tel: and smsto: intents carry the
        // row's number, and ACTION_CALL places the call directly rather than opening the dialer.
        View row = row(a, R.id.msg_list_view, 0);
        row.findViewById(R.id.history_call_button).performClick();
        Intent call = next(a);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:222", call.getDataString());
        row.findViewById(R.id.history_reply_button).performClick();
        assertEquals("smsto:222", next(a).getDataString());
        row.findViewById(R.id.history_block_button).performClick();
        assertEquals("222", DatabaseHelper.getBlockList(app).get(0).getNumber());
    }

    @Test
    public void smsDeleteAsksWhenConfirmationIsOnAndClearAllDoesNotWhenOff() {
        DatabaseHelper.addHistory(app, "message", "222", "Cat", "one");
        DatabaseHelper.addHistory(app, "message", "223", "Dan", "two");
        HomeActivity a = start(new Intent());
        // With confirmation on, which is the starting state here, delete only opens a dialog.
        // Nothing is removed until OK is pressed and the looper runs.
        row(a, R.id.msg_list_view, 0).findViewById(R.id.history_delete_button).performClick();
        assertEquals(2, messages().size());
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ok_button).performClick();
        idle();
        assertEquals(1, messages().size());

        // With confirmation turned off, clear-all skips the dialog and empties the history, and
        // the empty-state text appears.
        AppPreferences.setConfirmDialog(app, false);
        a.findViewById(R.id.message_clear_history_button).performClick();
        idle();
        assertTrue(messages().isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.message_no_contents_textview).getVisibility());
    }

    @Test
    public void cancelledClearAllLeavesTheNextSingleDeleteToOneMessage() {
        DatabaseHelper.addHistory(app, "message", "222", "Cat", "one");
        DatabaseHelper.addHistory(app, "message", "223", "Dan", "two");
        HomeActivity a = start(new Intent());
        // A cancelled clear-all must leave nothing pending behind it. The next confirmed single
        // delete must then remove exactly one of the two messages, leaving one.
        a.findViewById(R.id.message_clear_history_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        idle();
        row(a, R.id.msg_list_view, 0).findViewById(R.id.history_delete_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        idle();
        assertEquals(1, messages().size());
    }

    @Test
    public void blockingAnSmsSenderRefreshesTheBlockListTab() {
        DatabaseHelper.addHistory(app, "message", "222", "Cat", "hello");
        HomeActivity a = start(new Intent());
        ListView blockList = (ListView) a.findViewById(R.id.blacklist_list_view);
        // The block list starts empty. Blocking from a message row must update this other tab's
        // adapter once the looper runs, not only the database.
        assertEquals(0, blockList.getAdapter().getCount());
        row(a, R.id.msg_list_view, 0).findViewById(R.id.history_block_button).performClick();
        idle();
        assertEquals(1, blockList.getAdapter().getCount());
    }

    @Test
    public void smsExportWritesTheHistoryToAFileAndSaysWhere() throws Exception {
        DatabaseHelper.addHistory(app, "message", "222", "Cat", "hello");
        HomeActivity a = start(new Intent());
        // Export passes the type "message" to ExportHistoryActivity. During its setup, that
        // activity writes blocked_message_history.csv to its external files directory, shows a
        // toast with the full path and finishes.
        a.findViewById(R.id.message_export_button).performClick();
        Intent export = next(a);
        assertEquals(ExportHistoryActivity.class.getName(), export.getComponent().getClassName());
        assertEquals("message", export.getStringExtra("export_type"));

        ExportHistoryActivity e = Robolectric.buildActivity(ExportHistoryActivity.class, export).setup().get();
        File file = new File(e.getExternalFilesDir(null), "blocked_message_history.csv");
        // Each row is written as number, name and body joined by commas; the file is decoded with
        // the platform charset.
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("222,Cat,hello"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(file.getAbsolutePath()));
        assertTrue(e.isFinishing());
    }

    @Test
    public void pullingTheSmsListDownRefreshesIt() {
        DatabaseHelper.addHistory(app, "message", "222", "Cat", "hello");
        HomeActivity a = start(new Intent().putExtra("notification_for_call", false));
        // Before the pull the message is still unread, so its tab shows 1.
        assertEquals("1", badge(a, 2).getText().toString());
        ListView list = (ListView) a.findViewById(R.id.msg_list_view);
        // A drag from y 5 to y 250 over the top of the list within 100 ms forms the
        // pull-to-refresh gesture. All three events share the down time t.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 250, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 250, 0));
        idle();
        // The refresh stores the history as seen and recounts the badge.
        assertEquals("read", messages().get(0).getStatus());
        assertEquals(View.GONE, badge(a, 2).getVisibility());
        assertEquals(1, items(list).getCount());
    }

    @Test
    public void serviceRowTogglesBlocking() {
        HomeActivity a = start(new Intent());
        // Blocking is on by default. The first tap turns it off, stops CallBlockageService and
        // shows the disabled toast.
        assertTrue(AppPreferences.isServiceStatus(a));
        a.findViewById(R.id.service_view).performClick();
        assertFalse(AppPreferences.isServiceStatus(a));
        assertEquals(CallBlockageService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(a.getString(R.string.blocking_disable), ShadowToast.getTextOfLatestToast());

        // Drains every service start queued so far, such as one from Home's own start-up, so the
        // next read sees only the start caused by the second tap.
        while (shadowOf(app).getNextStartedService() != null) { }
        a.findViewById(R.id.service_view).performClick();
        assertTrue(AppPreferences.isServiceStatus(a));
        assertEquals(CallBlockageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(a.getString(R.string.blocking_enabled), ShadowToast.getTextOfLatestToast());
    }

    /** Taps a drawer row; its action runs once the drawer has closed. */
    private Intent drawer(HomeActivity a, int titleRes) {
        CustomDrawerLayout layout = (CustomDrawerLayout) a.findViewById(R.id.drawer_layout);
        // Opening without animation puts the drawer in its open state at once.
        layout.openDrawer(GravityCompat.START, false);
        String[] items = a.getResources().getStringArray(R.array.nav_drawer_items);
        // The row is found by its title in nav_drawer_items, so reordering that array does not
        // break the test.
        int position = java.util.Arrays.asList(items).indexOf(a.getString(titleRes));
        ((ListView) a.findViewById(R.id.list_slidermenu)).performItemClick(null, position, position);
        // Nothing may start while the drawer is still open; the row's action must wait for the
        // close.
        assertNull(next(a));
        // The close animation does not run under Robolectric: end it at once.
        layout.closeDrawer(GravityCompat.START, false);
        idle();
        // The activity started by the row, or null for rows that show a dialog instead.
        return next(a);
    }

    @Test
    public void drawerItemsAndMenuDoTheirThing() {
        HomeActivity a = start(new Intent());
        assertEquals(SettingsActivity.class.getName(), drawer(a, R.string.slider_settings).getComponent().getClassName());
        assertEquals(ThemeActivity.class.getName(), drawer(a, R.string.slider_skins).getComponent().getClassName());
        // Updates must open a market search, and rate must open the market details page for the
        // app's package.
        assertTrue(drawer(a, R.string.slider_updates).getDataString().startsWith("market://search"));
        assertEquals("market://details?id=com.eltaria.blocker.pro", drawer(a, R.string.slider_rate).getDataString());

        // About starts nothing and shows a dialog with the contact address. Its cancel button
        // sends a SENDTO mail intent to that address and dismisses the dialog.
        assertNull(drawer(a, R.string.slider_about));
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("feedback@mail.example", ((TextView) about.findViewById(R.id.email_textview)).getText().toString());
        about.findViewById(R.id.cancel_button).performClick();
        Intent mail = next(a);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        assertFalse(about.isShowing());

        // The overflow item menu_check_pro must open PremiumActivity.
        shadowOf(a).clickMenuItem(R.id.menu_check_pro);
        assertEquals(PremiumActivity.class.getName(), next(a).getComponent().getClassName());
    }

    @Test
    public void backOnTheBlockListShowsTheRateDialogOnceWhenItsFlagIsSet() {
        // A returning user: Splash sets the rate flag and opens Home.
        AppPreferences.setFirstUser(app, false);
        // Splash is built without an intent and idled so its delay runs. Its next started activity
        // is the Home intent it builds, which is used as it stands.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        HomeActivity a = start(shadowOf(splash).getNextStartedActivity());
        // With the rate flag set, the first back press on the block list tab does not finish. It
        // clears the flag and shows the rate dialog, whose OK opens the market page and finishes
        // Home.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        assertFalse(AppPreferences.isShowRateDialog(a));
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.rate_app), ((TextView) rate.findViewById(R.id.title_textview)).getText().toString());
        rate.findViewById(R.id.ok_button).performClick();
        assertEquals("market://details?id=com.eltaria.blocker.pro", next(a).getDataString());
        assertTrue(a.isFinishing());

        // A later Home finishes on its first back press, because the flag is already cleared.
        HomeActivity b = start(new Intent());
        b.onBackPressed();
        assertTrue(b.isFinishing());
    }

    @Test
    public void messageDbUpdatedBroadcastRefreshesListsAndCounts() {
        HomeActivity a = start(new Intent());
        // The lists start empty, and data added after start shows only once the broadcast arrives.
        assertEquals(0, items((ListView) a.findViewById(R.id.call_list_view)).getCount());
        DatabaseHelper.addHistory(app, "call", "111", "Ann", null);
        DatabaseHelper.addHistory(app, "message", "222", "Cat", "hello");
        // MESSAGE_DB_UPDATED makes Home reload both lists and recount the badges. The launcher
        // badge becomes 1 call + 1 message = 2.
        app.sendBroadcast(new Intent("callblocker.intent.action.MESSAGE_DB_UPDATED"));
        idle();
        assertEquals(1, items((ListView) a.findViewById(R.id.call_list_view)).getCount());
        assertEquals(1, items((ListView) a.findViewById(R.id.msg_list_view)).getCount());
        assertEquals("1", badge(a, 1).getText().toString());
        assertEquals("1", badge(a, 2).getText().toString());
        assertEquals(2, launcherBadge());
    }
}
