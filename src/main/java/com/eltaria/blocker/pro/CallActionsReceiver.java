/*
 * Handles SMS and phone state broadcasts while the blocking service is on. SMS is passed straight
 * to the blocker manager. Call states are dropped when they repeat the last one seen. When ringing
 * with no call in progress, the number goes to the blocker, using the private-number path when it
 * is empty or private, and the default ringtone is saved. Idle clears the in-call flag and
 * restores that ringtone; off-hook marks a call in progress.
 */
package com.eltaria.blocker.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.eltaria.blocker.pro.preferences.AppPreferences;
import com.eltaria.blocker.pro.preferences.Logger;

public class CallActionsReceiver extends BroadcastReceiver {
	/**
	 * Static, so a repeated state is ignored even when a new receiver instance gets the broadcast.
	 */
	private static String lastCallState;
	/**
	 * Set at off-hook and cleared at idle; while it is set, ringing broadcasts are not passed to
	 * the blocker.
	 */
	public static boolean inCall = false;
	private Uri defaultRingtoneUri;
	private String savedRingtoneUri;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (AppPreferences.isServiceStatus(context)) {
			if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())) {
				CallBlockageService.getBlockerManager().handleIncomingSms(context, intent);
				return;
			}
			String callState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (!TextUtils.isEmpty(callState)) {
				// The same state twice in a row is dropped, so each transition is handled once.
				if (!callState.equals(lastCallState)) {
					lastCallState = callState;
				} else {
					return;
				}

				String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

				AudioManager audioManager = CallBlockageService.getBlockerManager()
						.getAudioManager(context);
				int currentRingerMode = audioManager.getRingerMode();
				Logger.log("TEST","CALL_STATE ::"
								+ callState
								+ " number ::"
								+ number
								+ " ringerMode:"
								+ currentRingerMode);

				if (TelephonyManager.EXTRA_STATE_RINGING.equals(callState)) {
					if (!inCall) {
						if (!TextUtils.isEmpty(number) && !CallBlockageService.getBlockerManager().isPrivateNumber(number)) {
							CallBlockageService.getBlockerManager().prepareBlocking();
							CallBlockageService.getBlockerManager().handleIncomingCall(context,
									number,
									currentRingerMode);
						} else {
							Logger.log("blockPrivateCall ");
							CallBlockageService.getBlockerManager().blockPrivateCall(context,
									number,
									currentRingerMode);
						}

						try {
							defaultRingtoneUri= RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
							// Saved only when empty, so later ringing events before the next idle
							// do not replace the saved URI.
							if(TextUtils.isEmpty(savedRingtoneUri)){
								savedRingtoneUri = defaultRingtoneUri.toString();
							}

							Logger.log("ringToneUriString->"+savedRingtoneUri);

						}catch (Exception e) {
							e.printStackTrace();
							Logger.log("Get  ringtone er1->"+e.getLocalizedMessage());
						}
					}
				} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(callState)) {
					inCall = false;
					audioManager.setRingerMode(currentRingerMode);

					// only restore when a ringtone was saved while ringing
					if (!TextUtils.isEmpty(savedRingtoneUri)) {
						try {
							RingtoneManager.setActualDefaultRingtoneUri(context,
									RingtoneManager.TYPE_RINGTONE,
									Uri.parse(savedRingtoneUri));

							Logger.log("Restore ringToneUriString->"+savedRingtoneUri);
							// Cleared after a restore so the next ringing saves the ringtone
							// afresh.
							savedRingtoneUri = "";

						} catch (Exception e) {
							e.printStackTrace();
							Logger.log("Restore  ringtone er2->"+e.getLocalizedMessage());
						}
					}
					
				} else if (TelephonyManager.EXTRA_STATE_OFFHOOK
						.equals(callState)) {
					inCall = true;
				}

			} // end eval call state
		}
	}
}
