/*
 * Runs WordSeriesActivity under Robolectric against in-memory providers for the call log, contacts
 * and "sms" authorities. The providers are seeded with three call rows, one contact and one inbox
 * message. The first test opens each tab extra and checks the current page and its rows. The
 * second ticks entries reached from HomeActivity's add button and checks the tab counts, the
 * stored block list and the home list. The third checks the empty page. runTasks drains background
 * loading before any assertion.
 */
package com.eltaria.blocker.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaria.blocker.pro.activity.HomeActivity;
import com.eltaria.blocker.pro.activity.WordSeriesActivity;
import com.eltaria.blocker.pro.adapter.TabPagerAdapter;
import com.eltaria.blocker.pro.database.DatabaseHelper;
import com.eltaria.blocker.pro.model.CallEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The add-number screen, its pages filled from the call log, contacts and SMS inbox. */
@RunWith(RobolectricTestRunner.class)
public class AddNumberTest {

    /** Stands in for the phone's call-log, contacts and SMS providers: keeps what is inserted. */
    public static class RowsProvider extends ContentProvider {
        /**
         * Each authority gets its own provider instance, so rows inserted under one authority
         * never show under another.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // query ignores the uri, selection and sort. It fills only the requested columns, and
            // a column a row lacks comes back null, as the missing cached names do.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        /**
         * Returns the uri it was given rather than a row uri.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { rows.add(values); return uri; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private void putDeviceRows() {
        Robolectric.setupContentProvider(RowsProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(RowsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(RowsProvider.class, "sms");
        put(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, "5550001", CallLog.Calls.CACHED_NAME, null);
        // This call-log number is also the contact below, which keeps it off the unknown tab.
        put(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, "5550002", CallLog.Calls.CACHED_NAME, "Bob");
        // A repeat of the first row. The call tab expects 5550001 only once, so this row checks
        // that duplicates are merged.
        put(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, "5550001", CallLog.Calls.CACHED_NAME, null);
        put(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.NUMBER,
                "5550002", ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, "Bob");
        // Telephony.Sms.Inbox.CONTENT_URI lies under the "sms" authority registered above, so this
        // row reaches that provider.
        put(Telephony.Sms.Inbox.CONTENT_URI, Telephony.Sms.ADDRESS, "5550009", Telephony.Sms.BODY, "hi");
    }

    private void put(Uri uri, String k1, String v1, String k2, String v2) {
        ContentValues values = new ContentValues();
        values.put(k1, v1);
        values.put(k2, v2);
        resolver.insert(uri, values);
    }

    private static void runTasks() throws InterruptedException {
        // Idles the main looper 30 times with 10 ms sleeps, about 300 ms in all, so work done on
        // other threads can post its results back before the assertions.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static WordSeriesActivity open(Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start and resume and makes it visible.
        WordSeriesActivity activity = Robolectric.buildActivity(WordSeriesActivity.class, intent).setup().get();
        runTasks();
        return activity;
    }

    private static Intent intent(String extra) {
        // Each tab extra is a boolean flag set to true.
        return new Intent(RuntimeEnvironment.getApplication(), WordSeriesActivity.class).putExtra(extra, true);
    }

    private static TabPagerAdapter pages(Activity activity) {
        return (TabPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter();
    }

    private static List<String> rows(Fragment page) {
        ListView list = (ListView) page.getView().findViewById(R.id.add_number_list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row view fresh with no view to recycle and reads its whole text, so a
            // named row reads "name\nnumber".
            texts.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return texts;
    }

    private static void assertLoadingClosed() {
        // The last dialog shown must exist and must be dismissed once loading has ended.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotNull(loading);
        assertFalse(loading.isShowing());
    }

    @Test
    public void eachTabExtraOpensItsTabFilledFromItsSource() throws Exception {
        putDeviceRows();
        String[] extras = {"add_number_call_tab", "add_number_contacts_tab", "add_number_sms_tab",
                "add_number_unknown_tab"};
        for (int tab = 0; tab < extras.length; tab++) {
            WordSeriesActivity activity = open(intent(extras[tab]));
            // The tab index follows the order of the extras: call, contacts, SMS, unknown.
            assertEquals(tab, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
            TabPagerAdapter pages = pages(activity);
            Fragment page = tab == 0 ? pages.getCallLogsActivity() : tab == 1 ? pages.getContactLogsActivity()
                    : tab == 2 ? pages.getMessageLogsActivity() : pages.getUnknownNumberActivity();
            // The unknown tab lists call-log numbers that are not contacts, so only 5550001
            // remains.
            List<?> expected = tab == 0 ? List.of("5550001", "Bob\n5550002") : tab == 1 ? List.of("Bob\n5550002")
                    : tab == 2 ? List.of("5550009") : List.of("5550001");
            // The extra is passed as the message, so a failure names the tab that broke.
            assertEquals(extras[tab], expected, rows(page));
            assertEquals(View.GONE, page.getView().findViewById(R.id.add_number_progress).getVisibility());
            assertLoadingClosed();
        }
    }

    @Test
    public void tickedEntriesAreCountedAddedAndShownOnTheBlockList() throws Exception {
        putDeviceRows();
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        runTasks();
        home.findViewById(R.id.blacklist_add_call_button).performClick();
        // The intent that the add button started is replayed to build the add screen.
        WordSeriesActivity activity = open(shadowOf(home).getNextStartedActivity());

        TabPagerAdapter pages = pages(activity);
        ListView calls = (ListView) pages.getCallLogsActivity().getView().findViewById(R.id.add_number_list);
        // Clicking position 0 ticks the first row on each page: 5550001 on the call page and Bob's
        // 5550002 on the contacts page.
        calls.performItemClick(null, 0, 0);
        ListView contacts = (ListView) pages.getContactLogsActivity().getView().findViewById(R.id.add_number_list);
        contacts.performItemClick(null, 0, 0);
        runTasks();

        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.sliding_tabs);
        // Each tab badge counts the ticks on its own page, while the add button shows the total,
        // "(2)".
        assertEquals("1", ((TextView) tabs.getChildAt(0).findViewById(R.id.count_notifications)).getText());
        assertEquals("1", ((TextView) tabs.getChildAt(1).findViewById(R.id.count_notifications)).getText());
        TextView add = (TextView) pages.getCallLogsActivity().getView().findViewById(R.id.add_number_button);
        assertTrue(add.getText().toString().endsWith("(2)"));

        add.performClick();
        runTasks();
        // Adding the ticked numbers finishes the add screen.
        assertTrue(activity.isFinishing());
        List<String> blocked = new ArrayList<>();
        for (CallEntry entry : DatabaseHelper.getBlockList(activity)) blocked.add(entry.getNumber());
        // The expected order is the call-page pick followed by the contacts-page pick.
        assertEquals(List.of("5550001", "5550002"), blocked);

        ListView blockList = (ListView) home.findViewById(R.id.blacklist_list_view);
        // The home screen was never recreated, so its list must have reloaded by itself to show
        // both new entries.
        assertEquals(2, blockList.getAdapter().getCount());
    }

    @Test
    public void anEmptySourceShowsAnEmptyPage() throws Exception {
        // putDeviceRows is not called here, so the SMS source has nothing to read. The page must
        // still show its empty view and close the loading dialog.
        WordSeriesActivity activity = open(intent("add_number_sms_tab"));
        Fragment page = pages(activity).getMessageLogsActivity();
        assertTrue(rows(page).isEmpty());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.add_number_empty).getVisibility());
        assertLoadingClosed();
    }
}
