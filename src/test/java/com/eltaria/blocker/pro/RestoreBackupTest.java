/*
 * Covers backing up settings and restoring them through the real screens. SettingsActivity's
 * backup/restore dialog starts RestoreBackupIntermediateActivity with the chosen type, which
 * either writes the backup or lists backups to open in RestoreBackUpActivity. Tests change
 * AppPreferences between steps so backup values and stored values can be told apart, then check
 * which remain after restoring or pressing back. RestoreBackUpActivity is also fed
 * SettingsProvider extras directly, with and without AppSettings behind them.
 */
package com.eltaria.blocker.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaria.blocker.pro.activity.NotificationToneActivity;
import com.eltaria.blocker.pro.activity.RestoreBackUpActivity;
import com.eltaria.blocker.pro.activity.RestoreBackupIntermediateActivity;
import com.eltaria.blocker.pro.activity.SettingsActivity;
import com.eltaria.blocker.pro.preferences.AppPreferences;
import com.eltaria.blocker.pro.settings.AppSettings;
import com.eltaria.blocker.pro.settings.SettingsProvider;
import com.github.lguipeng.library.animcheckbox.AnimCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RestoreBackupTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    // Through the settings screen's backup/restore dialog, as the user gets there.
    private Activity startIntermediate(String type) {
        // Clicking the backup/restore row opens a dialog. Its backup or restore row starts the
        // intermediate screen with the type in extra_type_for_restore_backup, and that intent is
        // then replayed into a real activity.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.backup_restore_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById("backup".equals(type) ? R.id.backup_layout : R.id.restore_layout).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(type, intent.getStringExtra("extra_type_for_restore_backup"));
        return Robolectric.buildActivity(RestoreBackupIntermediateActivity.class, intent).setup().get();
    }

    /**
     * Sets six preferences together, so the on and off states differ in every one of them.
     */
    private void setSettings(boolean on, String code, String name) {
        AppPreferences.setSound(ctx, on);
        AppPreferences.setBlockAllNumber(ctx, on);
        AppPreferences.setPasswordEnabled(ctx, on);
        AppPreferences.setConfirmDialog(ctx, on);
        AppPreferences.setCountryCode(ctx, code);
        AppPreferences.setCountryName(ctx, name);
    }

    private static void runTasks() throws InterruptedException {
        // Fifty rounds of idling with 10 ms pauses, about half a second in all, give background
        // restore work time to finish and post back.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void backupThenRestoreWritesTheBackupBack() throws Exception {
        // First state: every switch on and France as the country.
        setSettings(true, "+33", "France");
        AppPreferences.setSpamSmsStatus(ctx, true);
        AppPreferences.setDateFormat(ctx, "yyyy-MM-dd");
        AppPreferences.setAutoReplyCall(ctx, "Busy");
        AppPreferences.setNotificationTone(ctx, "content://media/internal/audio/media/7");
        Activity backup = startIntermediate("backup");
        // The backup runs at once; the screen then finishes with the success toast, and the file
        // exists under filesDir/backup with the name from getBackupFile.
        assertTrue(backup.isFinishing());
        assertEquals(ctx.getString(R.string.backup_success_message), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(new File(ctx.getFilesDir(), "backup"), AppPreferences.getBackupFile(ctx)).isFile());

        // The second state differs in every value, so anything matching the first state afterwards
        // came from the backup.
        setSettings(false, "+49", "Germany");
        AppPreferences.setSpamSmsStatus(ctx, false);
        AppPreferences.setDateFormat(ctx, "dd/MM/yyyy");
        AppPreferences.setAutoReplyCall(ctx, "Later");
        Activity chooser = startIntermediate("restore");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 is the first backup listed, here the one just written.
        shadowOf(dialog).clickOnItem(0);
        Intent next = shadowOf(chooser).getNextStartedActivity();
        assertEquals(RestoreBackUpActivity.class.getName(), next.getComponent().getClassName());

        RestoreBackUpActivity restore = Robolectric.buildActivity(RestoreBackUpActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The backup's value in the check box, the stored one beside it.
        assertTrue(((AnimCheckBox) restore.findViewById(R.id.sound_cb_imageview)).isChecked());
        assertTrue(((AnimCheckBox) restore.findViewById(R.id.confirm_dialog_cb_imageview)).isChecked());
        assertEquals(ctx.getString(R.string.current_settings) + " false",
                ((TextView) restore.findViewById(R.id.current_settings_sound_textview_textview)).getText().toString());

        // A tone picked here is kept over the backup's.
        restore.findViewById(R.id.sound_tone_layout).performClick();
        // The tone screen is opened for a result; its first row is clicked, and RESULT_OK is then
        // delivered with no data.
        Intent tone = shadowOf(restore).getNextStartedActivityForResult().intent;
        ListView tones = (ListView) Robolectric.buildActivity(NotificationToneActivity.class, tone).setup().get()
                .findViewById(R.id.choose_listview);
        tones.performItemClick(tones.getAdapter().getView(0, null, tones), 0, 0);
        shadowOf(restore).receiveResult(tone, Activity.RESULT_OK, null);

        restore.findViewById(R.id.restore_add_button).performClick();
        runTasks();
        // After restoring, the picked tone "Default" wins over the backup's URI, while the date
        // format, auto reply and switches come from the backup.
        assertEquals("Default", AppPreferences.getNotificationTone(ctx));
        assertEquals("yyyy-MM-dd", AppPreferences.getDateFormat(ctx));
        assertEquals("Busy", AppPreferences.getAutoReplyCall(ctx));
        assertTrue(AppPreferences.isSound(ctx));
        assertTrue(AppPreferences.isBlockAllNumber(ctx));
        assertTrue(AppPreferences.isPasswordEnabled(ctx));
        assertTrue(AppPreferences.isConfirmDialog(ctx));
        assertFalse(AppPreferences.isAutoReplySmsSet(ctx));
        assertTrue(AppPreferences.isSpamSmsStatus(ctx));
        // Country codes are joined with '#' rather than replaced. The stored +49 and the backup's
        // +33 may come in either order, so they are sorted before comparing.
        String[] codes = AppPreferences.getCountryCode(ctx).split("#");
        Arrays.sort(codes);
        assertEquals("[+33, +49]", Arrays.toString(codes));
        boolean broadcast = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            broadcast |= "callblocker.intent.action.settings.update".equals(sent.getAction());
        }
        // A settings.update broadcast announces the restored values.
        assertTrue(broadcast);
        assertEquals(ctx.getString(R.string.restore_success_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWithoutRestoringKeepsCurrentSettings() {
        setSettings(true, "+33", "France");
        // The provider is built while the first state is stored, then the second state is stored;
        // pressing back must leave the second.
        SettingsProvider provider = new SettingsProvider(new AppSettings(ctx, "old.bak"));
        setSettings(false, "+49", "Germany");
        Intent intent = new Intent(ctx, RestoreBackUpActivity.class)
                .putExtra("extra_item_for_restore_backup", provider);
        ActivityController<RestoreBackUpActivity> controller =
                Robolectric.buildActivity(RestoreBackUpActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();

        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        assertFalse(AppPreferences.isSound(ctx));
        assertFalse(AppPreferences.isPasswordEnabled(ctx));
        assertEquals("+49", AppPreferences.getCountryCode(ctx));
        assertEquals("Germany", AppPreferences.getCountryName(ctx));
    }

    // A backup holding no settings opens on the stored values; back keeps the stored lists.
    @Test
    public void backupWithoutSettingsOpensAndBackKeepsTheLists() {
        setSettings(false, "+49", "Germany");
        RestoreBackUpActivity restore = Robolectric.buildActivity(RestoreBackUpActivity.class,
                new Intent(ctx, RestoreBackUpActivity.class)
                        .putExtra("extra_item_for_restore_backup", new SettingsProvider(null)))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no settings behind the provider, the auto-reply row shows its plain description.
        assertEquals(ctx.getString(R.string.auto_response_call_desc),
                ((TextView) restore.findViewById(R.id.auto_response_call_sub_textview)).getText().toString());
        restore.onBackPressed();
        assertEquals("+49", AppPreferences.getCountryCode(ctx));
        assertEquals("Germany", AppPreferences.getCountryName(ctx));
    }

    // The screen's own backup row opens it again with no extras.
    @Test
    public void backupRowOpensRestoreScreenWithoutExtras() {
        RestoreBackUpActivity restore = Robolectric.buildActivity(RestoreBackUpActivity.class,
                new Intent(ctx, RestoreBackUpActivity.class)
                        .putExtra("extra_item_for_restore_backup", new SettingsProvider(new AppSettings(ctx, "a.bak"))))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        restore.findViewById(R.id.backup_restore_layout).performClick();
        Intent next = shadowOf(restore).getNextStartedActivity();
        // The started intent has no extras at all, and building the activity from it must still
        // complete setup.
        assertEquals(null, next.getExtras());
        Robolectric.buildActivity(RestoreBackUpActivity.class, next).setup();
    }

    @Test
    public void restoreWithoutBackupSaysSo() {
        // Nothing was backed up in this test, so the chooser finishes at once with the no-backup
        // toast.
        Activity chooser = startIntermediate("restore");
        assertTrue(chooser.isFinishing());
        assertEquals(ctx.getString(R.string.no_backup_found), ShadowToast.getTextOfLatestToast());
    }
}
