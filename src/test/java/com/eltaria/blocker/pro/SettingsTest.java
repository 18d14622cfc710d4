/*
 * Robolectric tests that drive the settings screen and the screens it opens, checking that each
 * choice reaches AppPreferences (or the database or lock manager) and shows up again on the
 * settings screen. Sub-screens are not launched by the framework. subScreen reads the intent the
 * settings screen recorded, builds that activity from it, lets a Pick lambda act on it, and feeds
 * its result code and intent back to the settings screen. All activities in a test share the
 * application context, so preference reads in the test see what any screen wrote. idle is called
 * after steps whose effects are posted to the main looper or finish on another thread.
 */
package com.eltaria.blocker.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaria.blocker.pro.activity.ChooseBatteryPercentageActivity;
import com.eltaria.blocker.pro.activity.ChooseCountryCodeActivity;
import com.eltaria.blocker.pro.activity.ChooseDateFormatActivity;
import com.eltaria.blocker.pro.activity.FeedBackActivity;
import com.eltaria.blocker.pro.activity.HomeActivity;
import com.eltaria.blocker.pro.activity.NotificationToneActivity;
import com.eltaria.blocker.pro.activity.PasswordActivity;
import com.eltaria.blocker.pro.activity.ScheduleActivity;
import com.eltaria.blocker.pro.activity.SettingsActivity;
import com.eltaria.blocker.pro.activity.SplashActivity;
import com.eltaria.blocker.pro.activity.WhiteListActivity;
import com.eltaria.blocker.pro.database.DatabaseHelper;
import com.eltaria.blocker.pro.preferences.AppPreferences;
import com.eltaria.blocker.pro.preferences.AppUtils;
import com.github.orangegangsters.lollipin.lib.enums.KeyboardButtonEnum;
import com.github.orangegangsters.lollipin.lib.managers.LockManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Application context shared with every activity built in a test, so AppPreferences reads here
     * see the screens' writes.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Runs 20 rounds of 100 ms main-looper time, which is 2 s of simulated time in total. The 5 ms
     * real sleep in each round gives background threads time to post their results, so the next
     * round can run them.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /**
     * setup() takes the activity through create, start, resume and visible, so its views and
     * listeners exist when the method returns.
     */
    private ActivityController<SettingsActivity> settings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup();
    }

    /**
     * The click runs the view's listener synchronously. A missing id throws a NullPointerException
     * here rather than failing an assertion.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Only valid for views that are TextViews or subclasses; any other view type fails the cast.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the row, runs the sub-screen it opens through pick, and hands its result back. */
    private Activity subScreen(Activity settings, int row, Class<? extends Activity> expected, Pick pick)
            throws Exception {
        click(settings, row);
        // Takes the most recent start-for-result recorded by the shadow. If the tap started
        // nothing, this is null and the test fails with a NullPointerException.
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The sub-screen is built from the same intent so that it sees the extras the settings
        // screen put in.
        Activity sub = Robolectric.buildActivity(expected, intent).setup().get();
        pick.run(sub);
        // Idle before the finishing check, because a sub-screen may finish from posted work rather
        // than inside the click.
        idle();
        assertTrue(sub.isFinishing());
        // Delivers the sub-screen's result to the settings screen's onActivityResult, matched to
        // the request by the original intent.
        shadowOf(settings).receiveResult(intent, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
        // Lets the settings screen finish refreshing its rows before the caller asserts on them.
        idle();
        return sub;
    }

    /**
     * A custom interface rather than Runnable, so that lambdas can throw checked exceptions such
     * as InterruptedException.
     */
    interface Pick {
        void run(Activity sub) throws Exception;
    }

    /**
     * getView builds a fresh row only to pass to the click. The position doubles as the item id.
     */
    private static void pickItem(Activity sub, int position) {
        ListView list = (ListView) sub.findViewById(R.id.choose_listview);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void doneSavesTogglesAndBackAsksBeforeLeaving() throws Exception {
        // With the confirm dialog on, back with unsaved changes must ask first. The second half of
        // this test depends on that.
        AppPreferences.setConfirmDialog(ctx, true);
        // The starting values are read first, so the asserts expect a flip whatever the defaults
        // are.
        boolean blockNumber = AppPreferences.isBlockPrivateNumber(ctx);
        boolean whitelist = AppPreferences.isWhitelistEnabled(ctx);
        SettingsActivity a = settings().get();
        click(a, R.id.block_number_layout);
        click(a, R.id.block_unknown_layout);
        click(a, R.id.sound_layout);
        click(a, R.id.whitelist_cb_imageview);
        // Nothing is stored before Done.
        assertFalse(AppPreferences.isBlockUnknownNumber(ctx));
        // The toggles above only change screen state. Done is what writes them.
        click(a, R.id.done_imageview);
        // The save task runs on a background thread; its end shows the toast.
        for (int i = 0; i < 20 && ShadowToast.getTextOfLatestToast() == null; i++) {
            idle();
        }
        assertEquals(!blockNumber, AppPreferences.isBlockPrivateNumber(ctx));
        assertEquals(!whitelist, AppPreferences.isWhitelistEnabled(ctx));
        assertTrue(AppPreferences.isBlockUnknownNumber(ctx));
        assertEquals(ctx.getString(R.string.settings_saved), ShadowToast.getTextOfLatestToast());
        // The settings.update the save sends reruns initViews, which must not register again.
        int receivers = 0;
        // Counts registrations of the settings screen's broadcast receiver across the whole
        // application. A second registration by initViews would make the count 2.
        for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication())
                .getRegisteredReceivers()) {
            receivers += w.broadcastReceiver instanceof SettingsActivity.ActionBrodcastListener ? 1 : 0;
        }
        assertEquals(1, receivers);
        // Saved: back leaves without asking.
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // Cancel leaves without saving; Save stores the change and leaves.
        boolean vibration = AppPreferences.isVibration(ctx);
        // Each pass builds a fresh settings screen. Cancel runs first, then ok.
        for (int button : new int[] {R.id.cancel_button, R.id.ok_button}) {
            SettingsActivity b = settings().get();
            click(b, R.id.vibration_layout);
            b.onBackPressed();
            // Back with an unsaved vibration change shows the dialog instead of finishing.
            assertFalse(b.isFinishing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(ctx.getString(R.string.settings_change_msg),
                    ((TextView) dialog.findViewById(R.id.message_textview)).getText().toString());
            dialog.findViewById(button).performClick();
            idle();
            assertTrue(b.isFinishing());
            // After ok the value is flipped. After cancel it is the value from before the loop.
            assertEquals(button == R.id.ok_button ? !vibration : vibration, AppPreferences.isVibration(ctx));
        }
    }

    /**
     * The call section starts collapsed. The test idles after each tap because the change is
     * expected to have finished only after the looper runs.
     */
    @Test
    public void sectionHeadersExpandAndCollapse() throws Exception {
        SettingsActivity a = settings().get();
        View section = a.findViewById(R.id.call_expandable_layout);
        assertEquals(View.GONE, section.getVisibility());
        click(a, R.id.call_header_layout);
        idle();
        assertEquals(View.VISIBLE, section.getVisibility());
        click(a, R.id.call_header_layout);
        idle();
        assertEquals(View.GONE, section.getVisibility());
    }

    @Test
    public void subScreensStoreTheChoiceAndSettingsShowsIt() throws Exception {
        // One settings screen is reused for all sub-screens, so each result is applied to a screen
        // that already holds the earlier ones.
        SettingsActivity a = settings().get();

        // Row 3 is expected to be the yyyy-MM-dd pattern. The row value is the pattern, then " -
        // ", then today's date in that pattern.
        subScreen(a, R.id.date_format_layout, ChooseDateFormatActivity.class, sub -> pickItem(sub, 3));
        assertEquals("yyyy-MM-dd", AppPreferences.getDateFormat(ctx));
        assertEquals("yyyy-MM-dd - " + AppUtils.formatCurrentDate("yyyy-MM-dd"), text(a, R.id.date_format_value_textview));

        subScreen(a, R.id.sound_tone_layout, NotificationToneActivity.class, sub -> pickItem(sub, 0));
        assertEquals("Default", AppPreferences.getNotificationTone(ctx));
        assertEquals("Default", text(a, R.id.sound_tone_value_textview));

        // Row 2 is expected to be "20". The shown value is below_battery formatted with "20",
        // followed by a percent sign.
        subScreen(a, R.id.battery_choose_layout, ChooseBatteryPercentageActivity.class, sub -> pickItem(sub, 2));
        assertEquals("20", AppPreferences.getBatteryPercentage(ctx));
        assertEquals(String.format(ctx.getString(R.string.below_battery), "20") + "%",
                text(a, R.id.battery_choose_value_textview));

        // The country list must be long (more than 20 rows). Rows are checked by name prefix, and
        // every other row is explicitly unchecked before Done.
        subScreen(a, R.id.internation_call_layout, ChooseCountryCodeActivity.class, sub -> {
            ListView list = (ListView) sub.findViewById(R.id.choose_listview);
            assertTrue(list.getCount() > 20);
            for (int i = 0; i < list.getCount(); i++) {
                String item = (String) list.getItemAtPosition(i);
                list.setItemChecked(i, item.startsWith("India (") || item.startsWith("Germany ("));
            }
            click(sub, R.id.done_button);
        });
        // Names and codes are stored in list order, so Germany comes before India. They are joined
        // with "#", and the shown value joins names with ",".
        assertEquals("Germany#India", AppPreferences.getCountryName(ctx));
        assertEquals("+49#+91", AppPreferences.getCountryCode(ctx));
        assertEquals("Germany,India", text(a, R.id.internation_call_value_textview));

        // Saving the schedule screen unchanged is expected to switch schedule blocking on and
        // check the settings box.
        subScreen(a, R.id.schedule_layout, ScheduleActivity.class, sub -> click(sub, R.id.save_button));
        assertTrue(AppPreferences.isScheduleBlockingOn(ctx));
        assertTrue(((com.github.lguipeng.library.animcheckbox.AnimCheckBox)
                a.findViewById(R.id.schedule_cb_imageview)).isChecked());
    }

    @Test
    public void backFromTheScheduleScreenLeavesScheduleOffAndTheBoxUsable() throws Exception {
        SettingsActivity a = settings().get();
        // Opening the schedule screen from the checkbox and leaving by back_view must not turn
        // scheduling on.
        subScreen(a, R.id.schedule_cb_imageview, ScheduleActivity.class, sub -> click(sub, R.id.back_view));
        assertFalse(AppPreferences.isScheduleBlockingOn(ctx));
        // A second tap must still open the schedule screen, which shows the box still reacts after
        // the cancelled round.
        click(a, R.id.schedule_cb_imageview);
        assertEquals(ScheduleActivity.class.getName(),
                shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void autoReplyDialogStoresTextOrTheDefault() throws Exception {
        SettingsActivity a = settings().get();
        // The second value is only spaces. Trimmed it is empty, so the stored and shown text must
        // fall back to auto_response_call_desc.
        for (String typed : new String[] {"Busy, call later", "  "}) {
            // The same screen is reused, so the dialog is opened again on each pass and the latest
            // one is used.
            click(a, R.id.auto_response_call_layout);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.number_edittext)).setText(typed);
            dialog.findViewById(R.id.ok_button).performClick();
            String expected = typed.trim().isEmpty() ? ctx.getString(R.string.auto_response_call_desc) : typed;
            assertEquals(expected, AppPreferences.getAutoReplyCall(ctx));
            assertEquals(expected, text(a, R.id.auto_response_call_sub_textview));
        }
    }

    /**
     * Each character maps to the BUTTON_<char> constant, so only characters with a matching
     * constant are allowed; others throw IllegalArgumentException. onRippleAnimationEnd is called
     * directly so the screen acts on the full code without waiting for the animation.
     */
    private static void enterPin(PasswordActivity p, String pin) {
        for (char c : pin.toCharArray()) {
            p.onKeyboardClick(KeyboardButtonEnum.valueOf("BUTTON_" + c));
        }
        p.onRippleAnimationEnd();
    }

    private PasswordActivity pinScreen(Intent intent) {
        return Robolectric.buildActivity(PasswordActivity.class, intent).setup().get();
    }

    @Test
    public void pinIsSetChangedAndAskedAtNextStart() throws Exception {
        SettingsActivity a = settings().get();
        // Set (type 0): the PIN twice.
        click(a, R.id.password_header_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_password_layout).performClick();
        Intent set = shadowOf(a).getNextStartedActivityForResult().intent;
        // Type 0 asks for the new PIN twice. Further down, type 2 is change (old PIN, then the new
        // one twice) and type 4 is unlock at start.
        assertEquals(0, set.getIntExtra("type", -1));
        PasswordActivity p = pinScreen(set);
        enterPin(p, "1234");
        enterPin(p, "1234");
        assertTrue(p.isFinishing());
        // Only the result code is passed back; the PIN screen returns no data.
        shadowOf(a).receiveResult(set, shadowOf(p).getResultCode(), null);
        assertTrue(AppPreferences.isPasswordSet(ctx));
        // LockManager is a singleton, so the passcode it holds is the one the later unlock screen
        // checks against.
        assertTrue(LockManager.getInstance().getAppLock().checkPasscode("1234"));

        // Change (type 2): old PIN, then the new one twice.
        click(a, R.id.password_header_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.change_password_layout).performClick();
        Intent change = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(2, change.getIntExtra("type", -1));
        p = pinScreen(change);
        enterPin(p, "1234");
        enterPin(p, "5678");
        enterPin(p, "5678");
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        assertTrue(LockManager.getInstance().getAppLock().checkPasscode("5678"));

        // Turn the password on and save, then start the app again.
        click(a, R.id.password_layout);
        click(a, R.id.done_imageview);
        idle();
        assertTrue(AppPreferences.isPasswordEnabled(ctx));
        // Clearing first-user and splash flags makes the splash screen go straight to the unlock
        // screen.
        AppPreferences.setFirstUser(ctx, false);
        AppPreferences.setSplashScreenShow(ctx, false);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        Intent unlock = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(PasswordActivity.class.getName(), unlock.getComponent().getClassName());
        assertEquals(4, unlock.getIntExtra("type", -1));
        p = pinScreen(unlock);
        // The old PIN "1234" must be rejected, so the screen stays open. The changed PIN "5678"
        // then unlocks it.
        enterPin(p, "1234");
        idle();
        assertFalse(p.isFinishing());
        enterPin(p, "5678");
        assertTrue(p.isFinishing());
        shadowOf(splash).receiveResult(unlock, shadowOf(p).getResultCode(), null);
        // After a successful unlock, the splash screen continues to the home screen.
        assertEquals(HomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void whiteListAddsAndRemovesNumbers() throws Exception {
        Activity w = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
        ((EditText) w.findViewById(R.id.number_edittext)).setText("5551212");
        click(w, R.id.add_button);
        ListView list = (ListView) w.findViewById(R.id.whitelist_listview);
        assertEquals(1, list.getAdapter().getCount());
        // The add writes the number to the database as well as to the list.
        assertEquals("5551212", DatabaseHelper.getWhiteList(ctx).get(0).getNumber());

        // Remove drops it from the list.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.remove_button).performClick();
        assertEquals(0, DatabaseHelper.getWhiteList(ctx).size());
    }

    @Test
    public void shareRateMoreAppsAndFeedbackSendTheirIntents() throws Exception {
        SettingsActivity a = settings().get();
        click(a, R.id.share_header_layout);
        // Share opens a chooser that wraps an ACTION_SEND intent.
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        click(a, R.id.review_header_layout);
        // The rate link must point at this app's own package in the store.
        assertEquals("market://details?id=" + ctx.getPackageName(),
                shadowOf(a).getNextStartedActivity().getData().toString());
        click(a, R.id.more_header_layout);
        assertTrue(shadowOf(a).getNextStartedActivity().getData().toString().startsWith("market://search"));

        click(a, R.id.feedback_layout);
        Intent open = shadowOf(a).getNextStartedActivity();
        // The feedback screen is built from the intent the settings screen started.
        Activity f = Robolectric.buildActivity(FeedBackActivity.class, open).setup().get();
        ((EditText) f.findViewById(R.id.feedback_edittext)).setText("Works well");
        click(f, R.id.send_button);
        // Send opens a mail intent addressed to feedback_email, with the typed text as its body.
        Intent mail = shadowOf(f).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + ctx.getString(R.string.feedback_email), mail.getData().toString());
        assertEquals("Works well", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
