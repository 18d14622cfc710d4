/*
 * Reacts to boot, reboot and unlock broadcasts. After boot or reboot it starts CallBlockageService
 * when the saved service status is on. On USER_PRESENT a background task builds a summary of
 * blocked calls and messages, then shows that notification or cancels it. The context and the text
 * live in fields that the receiver and its task share.
 */
package com.eltaria.blocker.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.eltaria.blocker.pro.database.BackupOperations;
import com.eltaria.blocker.pro.preferences.AppPreferences;
import com.eltaria.blocker.pro.theme.BlockerManager;

public class BootReceiver extends BroadcastReceiver {
	private Context context;
	private NotificationTask notificationTask;
	private String notificationText = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		if (intent != null && context != null
				&& intent.getAction().equals("android.intent.action.BOOT_COMPLETED")
				|| intent.getAction().equals("android.intent.action.REBOOT")) {
			// Blocking is restarted only when the service was saved as on.
			if (AppPreferences.isServiceStatus(context)) {
				Intent serviceIntent = new Intent(context, CallBlockageService.class);
				context.startService(serviceIntent);
			}
		} else if (intent != null && context != null
				&& intent.getAction().equals("android.intent.action.USER_PRESENT")) {
			refreshNotification();
		}

	}

	private void refreshNotification() {
		// A running task is cancelled before a new one starts; a cancelled AsyncTask skips
		// onPostExecute, so only the latest result is shown.
		if (notificationTask != null) {
			notificationTask.cancel(true);
			notificationTask = null;
		}
		notificationTask = new NotificationTask();
		notificationTask.execute();
	}
	
	private class NotificationTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			buildNotificationText(context);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (context != null) {
				super.onPostExecute(result);
				// Empty text means there is nothing to report, so the notification is removed.
				if(!TextUtils.isEmpty(notificationText)){
					BlockerManager.getInstance().showNotification(context, notificationText, true);
				}else{
					BlockerManager.getInstance().cancelNotification(context);
				}
			}
		}
	}
	
	
	private void buildNotificationText(final Context context) {
		try {
			if (AppPreferences.isShowNotification(context)) {
				int callsBlocked = BackupOperations.getBlockedCount(context, "call");
				int smsBlocked = BackupOperations.getBlockedCount(context, "message");

				// build notification string
				if (callsBlocked > 0) {
				    notificationText = String.format(
					    context.getString(R.string.noti_call_blocked), callsBlocked);
					if (smsBlocked > 0) {
                        notificationText = String.format(context.getString(R.string.noti_call_sms_blocked), callsBlocked, smsBlocked);
					}
				}
				else if (smsBlocked > 0) {
					notificationText = String.format(context.getString(R.string.noti_sms_blocked), smsBlocked);
				}
			}
		} catch (Exception e) {
			// Failures are printed and leave the text unchanged.
			e.printStackTrace();
		}
	}



}
