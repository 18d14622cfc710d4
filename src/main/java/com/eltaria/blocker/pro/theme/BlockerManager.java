/*
 * Copies the blocking switches from AppPreferences into fields through loadSettings, then tests
 * each incoming call or SMS against them. In handleIncomingCall and handleIncomingSms a
 * whitelisted number returns early; otherwise any single matching rule blocks. A blocked call has
 * the ringer silenced, the call ended, the ringer restored, a history entry written and an
 * optional auto-reply sent. A blocked SMS is recorded and may be auto-replied. Both paths end in
 * afterBlocked, which refreshes the badge and the count notification and broadcasts
 * MESSAGE_DB_UPDATED.
 */
package com.eltaria.blocker.pro.theme;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.eltaria.blocker.pro.CallBlockageService;
import com.eltaria.blocker.pro.CallBlockerApplication;
import com.eltaria.blocker.pro.ParsedLine;
import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.ReflectedMethod;
import com.eltaria.blocker.pro.activity.HomeActivity;
import com.eltaria.blocker.pro.database.BackupOperations;
import com.eltaria.blocker.pro.database.DatabaseHelper;
import com.eltaria.blocker.pro.model.CallEntry;
import com.eltaria.blocker.pro.preferences.AppPreferences;
import com.eltaria.blocker.pro.preferences.AppUtils;
import com.eltaria.blocker.pro.preferences.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Decides whether an incoming call or SMS is blocked, and blocks it: the call is ended, the
 * entry recorded in the history, the count notification posted and open screens told.
 */
public class BlockerManager {

	/**
	 * One fixed id, so each new count notification replaces the previous one and
	 * cancelNotification removes it.
	 */
	private static final int NOTIFICATION_ID = 1001;

	/**
	 * Application context set by initialize. It stays null until then, and prepareBlocking does
	 * nothing while it is null.
	 */
	private Context context;

	/**
	 * Copies of preferences, stale until the next loadSettings. handleIncomingCall uses them as
	 * they stand, while blockPrivateCall and handleIncomingSms reload them first.
	 */
	private boolean blockAll;
	private boolean blockUnknown;
	private boolean blockPrivate;
	private boolean whitelistOn;
	private boolean blockSeries;
	private boolean international;
	private boolean blockAllSms;
	private boolean blockUnknownSms;
	private boolean batteryCall;
	private boolean batterySms;
	private boolean schedule;

	public static BlockerManager getInstance() {
		// Returns the manager held by CallBlockageService. create builds a separate instance whose
		// switches stay false until initialize runs.
		return CallBlockageService.getBlockerManager();
	}

	public static BlockerManager create() {
		return new BlockerManager();
	}

	private BlockerManager() {
	}

	public void initialize(Context c) {
		// Keeps only the application context, so the manager never holds on to the activity or
		// service that passed it in.
		context = c.getApplicationContext();
		loadSettings(context);
	}

	public void loadSettings(Context c) {
		blockAll = AppPreferences.isBlockAllNumber(c);
		blockUnknown = AppPreferences.isBlockUnknownNumber(c);
		blockPrivate = AppPreferences.isBlockPrivateNumberCall(c);
		whitelistOn = AppPreferences.isWhitelistEnabled(c);
		blockSeries = AppPreferences.isBlockSeriesCall(c);
		international = AppPreferences.isInternationBlocking(c);
		blockAllSms = AppPreferences.isBlockAllSms(c);
		blockUnknownSms = AppPreferences.isBlockUnknownSms(c);
		batteryCall = AppPreferences.isBatteryCall(c);
		batterySms = AppPreferences.isBatterySms(c);
		schedule = AppPreferences.isScheduleBlockingOn(c);
	}

	public AudioManager getAudioManager(Context c) {
		return (AudioManager) c.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Withheld numbers arrive as words ("Private", "Unknown") or negative codes ("-1", "-2").
	 */
	public boolean isPrivateNumber(String number) {
		// Example: "Private" has no digit, so it counts as private; "-2" starts with "-", so it
		// counts; "+4412" has digits and no leading "-", so it does not.
		return TextUtils.isEmpty(number) || number.startsWith("-") || !number.matches(".*\\d.*");
	}

	/**
	 * Rereads the settings so that a ringing call sees the latest ones.
	 */
	public void prepareBlocking() {
		if (context != null) {
			loadSettings(context);
		}
	}

	public void handleIncomingCall(Context c, String number, int ringerMode) {
		// The whitelist check comes before every rule below, blockAll included.
		if (whitelistOn && findEntry(DatabaseHelper.getWhiteList(c), number) != null) {
			return;
		}
		CallEntry entry = findEntry(DatabaseHelper.getBlockList(c), number);
		// The rules are joined with short-circuit OR. The series parse, the contact scan and the
		// battery read run only when every earlier rule has failed.
		if (blockAll || (entry != null && entry.isBlockCalls())
				|| (blockSeries && matchesSeries(c, number))
				|| (blockUnknown && AppSetup.getInstance().getContactName(number) == null)
				|| (international && isChosenCountry(c, number))
				|| (batteryCall && isBatteryLow(c))
				|| (schedule && isInSchedule(c))) {
			// The name comes from the block-list entry if it has one, then from the contacts, then
			// from the unknown label.
			blockCall(c, number, nameOf(entry, number), ringerMode);
		}
	}

	public void blockPrivateCall(Context c, String number, int ringerMode) {
		// Reloads the preferences so the decision uses current values, unlike handleIncomingCall,
		// which uses the fields as last loaded.
		loadSettings(c);
		// No whitelist or block-list lookup happens here; only these two switches decide.
		if (blockAll || blockPrivate) {
			// An empty number is recorded as the text "Empty number". That text has no digit, so
			// isPrivateNumber still treats it as private and no auto-reply is sent.
			blockCall(c, TextUtils.isEmpty(number) ? "Empty number" : number,
					CallBlockerApplication.getUnknownName(), ringerMode);
		}
	}

	/**
	 * Handles android.provider.Telephony.SMS_RECEIVED.
	 */
	public void handleIncomingSms(Context c, Intent intent) {
		// Each PDU is one part of a message that may have several parts. The bodies are joined in
		// order, and the sender is taken from the last part.
		Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
		if (pdus == null || pdus.length == 0) {
			return;
		}
		String number = null;
		StringBuilder body = new StringBuilder();
		for (Object pdu : pdus) {
			// The "format" extra names the PDU encoding, 3gpp or 3gpp2, that createFromPdu must
			// decode.
			SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu, intent.getStringExtra("format"));
			number = sms.getOriginatingAddress();
			body.append(sms.getMessageBody());
		}
		loadSettings(c);
		if (whitelistOn && findEntry(DatabaseHelper.getWhiteList(c), number) != null) {
			return;
		}
		CallEntry entry = findEntry(DatabaseHelper.getBlockList(c), number);
		if (blockAllSms || (entry != null && entry.isBlockSms())
				|| (blockUnknownSms && AppSetup.getInstance().getContactName(number) == null)
				|| (batterySms && isBatteryLow(c))) {
			// History is written before the auto-reply is attempted, so the entry stays even if
			// sending fails.
			DatabaseHelper.addHistory(c, "message", number, nameOf(entry, number), body.toString());
			if (AppPreferences.isAutoReplySmsSet(c)) {
				sendReply(number, AppPreferences.getAutoReplySms(c));
			}
			afterBlocked(c, false);
		}
	}

	private void blockCall(Context c, String number, String name, int ringerMode) {
		AudioManager audio = getAudioManager(c);
		try {
			// The ringer is silenced before endCall and restored from the caller's ringerMode
			// right after, so the phone does not ring while the call is being ended. A refused
			// ringer change is only logged and does not stop the call from being ended.
			audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		} catch (SecurityException e) {
			Logger.log("TEST", "silence ringer er->" + e.getMessage());
		}
		endCall(c);
		try {
			audio.setRingerMode(ringerMode);
		} catch (SecurityException e) {
			Logger.log("TEST", "restore ringer er->" + e.getMessage());
		}
		DatabaseHelper.addHistory(c, "call", number, name, "");
		// No auto-reply goes to a withheld number, since there is no address to send it to.
		if (AppPreferences.isAutoReplyCallSet(c) && !isPrivateNumber(number)) {
			sendReply(number, AppPreferences.getAutoReplyCall(c));
		}
		afterBlocked(c, true);
	}

	private void endCall(Context c) {
		try {
			// From Android 9 on, TelecomManager.endCall is used, which needs ANSWER_PHONE_CALLS.
			// Older releases go through the phone service's binder instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				((TelecomManager) c.getSystemService(Context.TELECOM_SERVICE)).endCall();
			} else {
				endCallByReflection();
			}
		} catch (Exception e) {
			Logger.log("TEST", "endCall er->" + e.getMessage());
		}
	}

	/**
	 * Old releases: finds the phone service in "service list" (lines like
	 * "5\tphone: [com.android.internal.telephony.ITelephony]") and calls its endCall.
	 */
	private void endCallByReflection() throws Exception {
		// Reads the output of "service list" line by line, looking for the phone service.
		Process process = Runtime.getRuntime().exec("service list");
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line;
		while ((line = reader.readLine()) != null) {
			ParsedLine parsed = new ParsedLine(line.trim());
			// Uses the first line whose key is "phone". If no line matches, the method returns
			// without ending the call.
			if ("phone".equals(parsed.getKey())) {
				ReflectedMethod method = new ReflectedMethod();
				method.setConfig(parsed);
				Object binder = Class.forName("android.os.ServiceManager")
						.getMethod("getService", String.class).invoke(null, parsed.getKey());
				// "$Stub" is appended to the interface name taken from the line, so the AIDL
				// stub's asInterface can wrap the binder returned by ServiceManager.getService.
				method.setInstance(Class.forName(parsed.getValue() + "$Stub")
						.getMethod("asInterface", IBinder.class).invoke(null, binder));
				method.setMethodName("endCall");
				// endCall is looked up with no parameters and invoked on the proxy that
				// asInterface returned.
				method.setParameterTypes(new Class<?>[0]);
				method.getInstance().getClass().getMethod(method.getMethodName(), method.getParameterTypes())
						.invoke(method.getInstance());
				break;
			}
		}
		reader.close();
	}

	private void sendReply(String number, String text) {
		// Nothing is sent when the number or the text is empty. A send failure is logged and never
		// thrown.
		if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(text)) {
			try {
				SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
			} catch (Exception e) {
				Logger.log("TEST", "auto reply er->" + e.getMessage());
			}
		}
	}

	/**
	 * Badge, count notification and the broadcast that makes open screens reload.
	 */
	private void afterBlocked(Context c, boolean forCall) {
		// Both counts are read again on every block, using the same "call" and "message" type
		// strings that addHistory writes.
		int calls = BackupOperations.getBlockedCount(c, "call");
		int messages = BackupOperations.getBlockedCount(c, "message");
		AppUtils.setBadgeCount(c, calls + messages);
		if (AppPreferences.isShowNotification(c)) {
			String text;
			// Example: 3 calls and 2 messages use noti_call_sms_blocked with both counts; 3 and 0
			// use noti_call_blocked with 3; 0 and 0 fall through to noti_sms_blocked with 0.
			if (calls > 0 && messages > 0) {
				text = String.format(c.getString(R.string.noti_call_sms_blocked), calls, messages);
			} else if (calls > 0) {
				text = String.format(c.getString(R.string.noti_call_blocked), calls);
			} else {
				text = String.format(c.getString(R.string.noti_sms_blocked), messages);
			}
			showNotification(c, text, forCall);
		}
		// Sent whether or not notifications are on, so open screens reload either way.
		c.sendBroadcast(new Intent("callblocker.intent.action.MESSAGE_DB_UPDATED"));
	}

	public void showNotification(Context c, String text, boolean forCall) {
		Intent intent = new Intent(c, HomeActivity.class);
		intent.putExtra("notification_for_call", forCall);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its
		// notification_for_call extra is overwritten with the latest value.
		PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		int defaults = 0;
		// A chosen tone plays instead of the default sound (a restored backup stores "default" lower-cased).
		boolean sound = AppPreferences.isSound(c);
		String tone = AppPreferences.getNotificationTone(c);
		// Example: with sound on and a ringtone URI saved, that URI is set and DEFAULT_SOUND is
		// left out. With "Default" or "default" saved, DEFAULT_SOUND is used. With sound off,
		// nothing plays whatever tone is saved.
		boolean chosenTone = sound && !"Default".equalsIgnoreCase(tone);
		if (sound && !chosenTone) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (AppPreferences.isVibration(c)) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(c)
				.setSmallIcon(R.drawable.service_running_icon)
				.setContentTitle(c.getString(R.string.app_name))
				.setContentText(text)
				.setTicker(text)
				.setWhen(System.currentTimeMillis())
				.setDefaults(defaults)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		if (chosenTone) {
			builder.setSound(Uri.parse(tone));
		}
		((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID,
				builder.build());
	}

	public void cancelNotification(Context c) {
		((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}

	private static CallEntry findEntry(ArrayList<CallEntry> entries, String number) {
		// A null or empty number matches nothing. Otherwise the first entry that
		// PhoneNumberUtils.compare accepts is returned, so list order decides between duplicates.
		if (!TextUtils.isEmpty(number)) {
			for (CallEntry entry : entries) {
				if (PhoneNumberUtils.compare(entry.getNumber(), number)) {
					return entry;
				}
			}
		}
		return null;
	}

	private static String nameOf(CallEntry entry, String number) {
		if (entry != null && !TextUtils.isEmpty(entry.getName())) {
			return entry.getName();
		}
		String contact = AppSetup.getInstance().getContactName(number);
		// Falls back to the unknown label, so the result is never null as long as getUnknownName
		// is not.
		return contact != null ? contact : CallBlockerApplication.getUnknownName();
	}

	private static boolean matchesSeries(Context c, String number) {
		String series = AppPreferences.getSeriesString(c);
		if (!TextUtils.isEmpty(series)) {
			for (String prefix : AppUtils.parseList(series)) {
				// Each prefix is trimmed before the test, but the number is not. Example: prefix "
				// 555" matches "5551234", but "+1555..." does not start with "555" and so does not
				// match.
				if (!TextUtils.isEmpty(prefix) && number.startsWith(prefix.trim())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * An international number ("+" or "00") whose dial code is one of the chosen countries.
	 */
	private static boolean isChosenCountry(Context c, String number) {
		String codes = AppPreferences.getCountryCode(c);
		// Example: "+441234" and "00441234" both give "441234". A national number such as "01234"
		// gives null and never matches.
		String digits = number.startsWith("+") ? number.substring(1)
				: number.startsWith("00") ? number.substring(2) : null;
		if (digits != null && !TextUtils.isEmpty(codes)) {
			for (String code : AppUtils.parseList(codes)) {
				// Non-digits are stripped, so a stored code such as "+44" reduces to "44". A code
				// with no digits at all is skipped.
				String codeDigits = code.replaceAll("\\D", "");
				if (codeDigits.length() > 0 && digits.startsWith(codeDigits)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Within the schedule's hours; the window may pass midnight (22 to 7).
	 */
	private static boolean isInSchedule(Context c) {
		int start = AppPreferences.getScheduleStartHour(c);
		int end = AppPreferences.getScheduleEndHour(c);
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Example: start 22 and end 7 match hours 23 and 3 but not 7 or 12. Start 9 and end 17
		// match 9 to 16. Equal start and end match no hour.
		return start <= end ? hour >= start && hour < end : hour >= start || hour < end;
	}

	private static boolean isBatteryLow(Context c) {
		// Registering a null receiver only returns the last sticky battery broadcast; nothing
		// stays registered.
		Intent battery = c.getApplicationContext().registerReceiver(null,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) {
			return false;
		}
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		try {
			// Example: level 45 on scale 200 is 22 percent, which blocks when the threshold is 25.
			// A missing level (-1) or a non-numeric threshold never blocks.
			return level >= 0 && level * 100 / scale <= Integer.parseInt(AppPreferences.getBatteryPercentage(c));
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
