/*
 * Drives the blocking path end to end under Robolectric. setUp starts CallBlockageService so its
 * receiver is registered, and each test then sends phone-state, SMS, boot or user-present
 * broadcasts and idles the main looper so they are handled before the asserts run. Results are
 * read back from DatabaseHelper history, BackupOperations counts, posted notifications, sent
 * broadcasts and EndCallShadow's counter, which replaces TelecomManager.endCall for the whole
 * class through @Config. Most tests use ring(): a RINGING then IDLE pair whose return value says
 * whether endCall was reached in between.
 */
package com.eltaria.blocker.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.eltaria.blocker.pro.database.BackupOperations;
import com.eltaria.blocker.pro.database.DatabaseHelper;
import com.eltaria.blocker.pro.model.HistoryItem;
import com.eltaria.blocker.pro.preferences.AppPreferences;
import com.eltaria.blocker.pro.theme.BlockerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.ArrayList;

/**
 * Drives CallBlockageService's registered CallActionsReceiver and the manifest's BootReceiver
 * with the platform's broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BlockingEngineTest.EndCallShadow.class)
public class BlockingEngineTest {

    /** Counts TelecomManager.endCall(), which the stock shadow only answers. */
    @Implements(TelecomManager.class)
    public static class EndCallShadow extends ShadowTelecomManager {
        /**
         * Static, so the shadow instance Robolectric creates and the test read one shared count;
         * setUp zeroes it, and ring() compares before and after rather than against zero.
         */
        static int ended;

        /**
         * TelecomManager.endCall exists from API 28, so the override applies only on those SDK
         * levels; on lower ones the count would stay 0.
         */
        @Implementation(minSdk = 28)
        @Override
        public boolean endCall() {
            ended++;
            // Returning true reports the call as ended to whoever asked for it.
            return true;
        }
    }

    private Application app;
    private AudioManager audio;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        EndCallShadow.ended = 0;
        // inCall is static on CallActionsReceiver, so a call left ringing by an earlier test would
        // otherwise carry into this one.
        CallActionsReceiver.inCall = false;
        // Creating and starting the service registers CallActionsReceiver; without it the
        // phone-state broadcasts below would reach no receiver.
        Robolectric.buildService(CallBlockageService.class).create().startCommand(0, 1);
        // Every test starts from an idle phone state, so its first RINGING follows an IDLE.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
    }

    /**
     * A null number leaves EXTRA_INCOMING_NUMBER out, as for a withheld caller. Idling the main
     * looper afterwards lets every receiver run before the method returns.
     */
    private void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        if (number != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        }
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A call rings and hangs up; answers whether it was ended. */
    private boolean ring(String number) {
        // The count is compared rather than reset, so several rings in one test are each judged on
        // their own; for example, 2 before and 3 after gives true.
        int before = EndCallShadow.ended;
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        // The number is sent again with IDLE, not only with RINGING.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, number);
        return EndCallShadow.ended > before;
    }

    /**
     * Returns the first posted notification whose text contains "blocked", or null when none is
     * posted or it has been cancelled.
     */
    private Notification countNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (n.extras.getCharSequence(Notification.EXTRA_TEXT) != null
                    && n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("blocked")) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void callFromListedNumberIsEndedLoggedAndCounted() {
        // A listed number must be hung up, write one "call" history row with its number and name,
        // raise the call count to 1 and post "1 calls blocked".
        DatabaseHelper.addBlockEntry(app, "5551234", "Spam", true, false);

        assertTrue(ring("5551234"));

        ArrayList<HistoryItem> calls = DatabaseHelper.getHistory(app, "call");
        assertEquals(1, calls.size());
        assertEquals("5551234", calls.get(0).getNumber());
        assertEquals("Spam", calls.get(0).getName());
        assertEquals(1, BackupOperations.getBlockedCount(app, "call"));
        Notification n = countNotification();
        assertEquals("1 calls blocked", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The count notification's tap intent carries notification_for_call=true.
        assertTrue(shadowOf(n.contentIntent).getSavedIntent().getBooleanExtra("notification_for_call", false));
        boolean told = false;
        // getBroadcastIntents keeps every broadcast sent during the test, so any
        // MESSAGE_DB_UPDATED among them passes.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            told |= "callblocker.intent.action.MESSAGE_DB_UPDATED".equals(sent.getAction());
        }
        assertTrue(told);
        // The ringer mode is normal again once the blocked call has gone idle.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void blockingRulesForUnlistedWithheldAndWhiteListedNumbers() {
        // With default preferences an unlisted number rings through: no hang-up, no history row
        // and no count notification.
        assertTrue(!ring("5559876"));
        assertEquals(0, DatabaseHelper.getHistory(app, "call").size());
        assertNull(countNotification());

        // Block-all hangs up the same unlisted number.
        AppPreferences.setBlockAllNumber(app, true);
        assertTrue(ring("5559876"));

        AppPreferences.setBlockAllNumber(app, false);
        // With withheld-number blocking on, both the literal "Private" number and a missing number
        // are hung up. Once it is off, "Private" rings through, because block-all was already
        // switched off above.
        AppPreferences.setBlockPrivateNumberCall(app, true);
        assertTrue(ring("Private"));
        assertTrue(ring(null));
        AppPreferences.setBlockPrivateNumberCall(app, false);
        assertTrue(!ring("Private"));

        // A white-list entry wins over both block-all and a block entry for the same number.
        AppPreferences.setBlockAllNumber(app, true);
        DatabaseHelper.addBlockEntry(app, "5554444", "Friend", true, true);
        DatabaseHelper.addWhiteEntry(app, "5554444", "Friend");
        assertTrue(!ring("5554444"));
        // Only hung-up calls are logged. The unlisted call under block-all and the two withheld
        // calls make 3, and the white-listed call adds none.
        assertEquals(3, DatabaseHelper.getHistory(app, "call").size());
    }

    @Test
    public void chosenToneReplacesTheDefaultSoundButARestoredDefaultDoesNot() {
        DatabaseHelper.addBlockEntry(app, "5551234", "Spam", true, false);
        // A chosen tone URI goes into Notification.sound with the DEFAULT_SOUND bit clear. The
        // tone "default" gives no sound URI and sets DEFAULT_SOUND instead, as the second ring's
        // notification shows.
        AppPreferences.setSound(app, true);
        AppPreferences.setNotificationTone(app, "content://media/internal/audio/media/7");
        ring("5551234");
        Notification n = countNotification();
        assertEquals(Uri.parse("content://media/internal/audio/media/7"), n.sound);
        assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);

        AppPreferences.setNotificationTone(app, "default");
        ring("5551234");
        n = countNotification();
        assertNull(n.sound);
        assertEquals(Notification.DEFAULT_SOUND, n.defaults & Notification.DEFAULT_SOUND);
    }

    @Test
    public void savedRingtoneIsRestoredAtIdle() {
        // The ringtone in effect at RINGING is the one standing after IDLE, even though the
        // setting was changed to another URI while the phone rang.
        Uri original = Uri.parse("content://media/internal/audio/media/10");
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, original);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550000");
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE,
                Uri.parse("content://media/internal/audio/media/20"));
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertEquals(original, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void smsFromListedNumberIsRecordedWithItsBody() {
        // The entry's flags are set the other way round from the call tests. A matching SMS must
        // give one "message" row holding the number and body, a message count of 1, and no hung-up
        // call.
        DatabaseHelper.addBlockEntry(app, "5551234", "Spam", false, true);
        // The PDU array and the "3gpp" format are the extras a platform SMS_RECEIVED broadcast
        // carries.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        sms.putExtra("pdus", new Object[] { deliverPdu("5551234", "Win a prize") });
        sms.putExtra("format", "3gpp");
        app.sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<HistoryItem> messages = DatabaseHelper.getHistory(app, "message");
        assertEquals(1, messages.size());
        assertEquals("5551234", messages.get(0).getNumber());
        assertEquals("Win a prize", messages.get(0).getBody());
        assertEquals(1, BackupOperations.getBlockedCount(app, "message"));
        assertEquals(0, EndCallShadow.ended);
    }

    @Test
    public void serviceWithNotificationOffGoesForegroundUnderAValidId() {
        // Even with the notification preference off, the started service runs in the foreground.
        AppPreferences.setForegroundNotificationOn(app, false);
        CallBlockageService service = Robolectric.buildService(CallBlockageService.class).create().startCommand(0, 1).get();
        // The platform takes no service foreground under notification id 0.
        assertNotEquals(0, shadowOf(service).getLastForegroundNotificationId());
    }

    @Test
    public void bootRestartsServiceAndUserPresentPostsOrCancelsCount() {
        // Clears the start made in setUp, so getNextStartedService sees only what boot starts.
        shadowOf(app).clearStartedServices();
        AppPreferences.setServiceStatus(app, true);
        // With the service status stored as on, BOOT_COMPLETED starts CallBlockageService; with it
        // off, nothing is started.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(CallBlockageService.class.getName(), started.getComponent().getClassName());

        AppPreferences.setServiceStatus(app, false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        // Robolectric keeps one BootReceiver instance, whose text is only ever set, so the
        // cancelling case goes first.
        BlockerManager.getInstance().showNotification(app, "2 calls blocked", true);
        userPresent();
        assertNull(countNotification());

        // With one blocked message in history, USER_PRESENT posts its count as "1 messages
        // blocked".
        DatabaseHelper.addHistory(app, "message", "5551234", "Spam", "hi");
        userPresent();
        assertEquals("1 messages blocked",
                countNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    private void userPresent() {
        // AsyncTasks run inline on the calling thread, so work begun by the USER_PRESENT receiver
        // finishes during the idle below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GSM SMS-DELIVER PDU: no SMSC, national sender, 7-bit text. */
    private static byte[] deliverPdu(String sender, String text) {
        // Builds the PDU as hex text and converts it to bytes at the end. The sender length field
        // is the digit count; for example, "5551234" gives 07.
        StringBuilder hex = new StringBuilder("0004");
        hex.append(String.format("%02X81", sender.length()));
        // Address digits go in semi-octets. An odd digit count is padded with F, and each pair is
        // written low digit first, so "5551234F" becomes 55 15 32 F4.
        String digits = sender.length() % 2 == 1 ? sender + "F" : sender;
        for (int i = 0; i < digits.length(); i += 2) {
            hex.append(digits.charAt(i + 1)).append(digits.charAt(i));
        }
        // The text length field counts characters, not bytes: "Win a prize" gives 11 septets.
        hex.append("0000").append("62105121000000").append(String.format("%02X", text.length()));
        // Packs 7-bit characters least significant bit first: acc gathers bits and each full byte
        // is emitted. For "Wi", W (0x57) fills 7 bits; i (0x69) shifted by 7 makes acc 0x34D7 with
        // 14 bits, so D7 is written and 0x34 carries 6 bits forward.
        int bits = 0, acc = 0;
        for (char ch : text.toCharArray()) {
            acc |= (ch & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                hex.append(String.format("%02X", acc & 0xFF));
                acc >>= 8;
                bits -= 8;
            }
        }
        // Flushes the last partial byte: 11 characters give 77 bits, which is 9 full bytes plus 5
        // bits, so 10 octets.
        if (bits > 0) {
            hex.append(String.format("%02X", acc & 0xFF));
        }
        // Two hex characters make one byte.
        byte[] pdu = new byte[hex.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return pdu;
    }
}
