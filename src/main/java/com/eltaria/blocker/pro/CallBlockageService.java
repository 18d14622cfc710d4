/*
 * Long-running service that registers CallActionsReceiver for phone state and SMS broadcasts,
 * watches the contacts provider, starts AppSetup's sync and schedules an alarm. It also holds
 * static singletons (sync manager, blocker manager, number store), created on first use, which
 * receivers reach through static getters. onStartCommand registers the receiver on each call.
 * onDestroy and shutdownService unregister it, and shutdownService also leaves the foreground and
 * stops the service and the sync manager.
 */
package com.eltaria.blocker.pro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;

import com.eltaria.blocker.pro.activity.HomeActivity;
import com.eltaria.blocker.pro.preferences.AppPreferences;
import com.eltaria.blocker.pro.preferences.AppUtils;
import com.eltaria.blocker.pro.preferences.Logger;
import com.eltaria.blocker.pro.theme.AppSetup;
import com.eltaria.blocker.pro.theme.BlockerManager;
import com.eltaria.blocker.pro.theme.CountryList;

public class CallBlockageService extends Service {
	/**
	 * Created on first use by the static getters below and shared across the process.
	 */
	public volatile static AppSetup syncManager;
	public static volatile BlockerManager blockerManager;
	public static volatile CountryList blockedNumberStore;

	private CallActionsReceiver callReceiver;
	private ContentObserver contactsObserver;

	private final String smsReceivedAction = "android.provider.Telephony.SMS_RECEIVED";
	private final String phoneStateAction = "android.intent.action.PHONE_STATE";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static AppSetup getSyncManager() {
		if (syncManager == null) {
			syncManager = AppSetup.getInstance();
		}
		return syncManager;
	}

	public static BlockerManager getBlockerManager() {
		if (blockerManager == null) {
			blockerManager = BlockerManager.create();
		}
		return blockerManager;
	}

	public static CountryList getBlockedNumberStore() {
		if ( blockedNumberStore == null ) {
			blockedNumberStore = CountryList.create();
		}
		return blockedNumberStore;
	}

	@Override
	public void onCreate() {
		BlockerManager.getInstance().initialize(this);
		// Created here but registered with the broadcast system only in onStartCommand.
		callReceiver = new CallActionsReceiver();
	}

	public void startForegroundNotification() {
		// The service goes foreground either way. The off branch also cancels its notification.
		if (AppPreferences.isForegroundNotificationOn(this)) {
			Notification notification = new Notification(R.drawable.service_running_icon,
					getString(R.string.app_name), System.currentTimeMillis());

			Intent notificationIntent = new Intent(this, HomeActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
			builder.setContentTitle(getString(R.string.app_name));
			builder.setContentText(getString(R.string.service_running));
			builder.setContentIntent(pendingIntent);
			builder.setSmallIcon(R.drawable.service_running_icon);
			builder.setWhen(System.currentTimeMillis());
			builder.setAutoCancel(false);
			builder.setOnlyAlertOnce(true);
			builder.setOngoing(true);
			// Both branches use id 10000, so the cancel in the off branch targets this same
			// notification.
			startForeground(10000, builder.getNotification());
		} else {
			Intent notificationIntent = new Intent(this, HomeActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
			Notification notification = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.service_running_icon)
					.setTicker(getString(R.string.service_running))
					.setContentTitle(getString(R.string.app_name))
					.setContentText(getString(R.string.service_running))
					.setContentIntent(pendingIntent).setAutoCancel(false).setOnlyAlertOnce(true).setOngoing(true)
					.build();

			notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
			startForeground(10000, notification);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
			notificationManager.cancel(10000);
		}
	}

	@Override
	public void onDestroy() {
		if (callReceiver != null) {
			// Nulling after unregistering keeps shutdownService from unregistering the same
			// receiver again.
			unregisterReceiver(callReceiver);
			callReceiver = null;
		}
		if (contactsObserver != null) {
			getApplicationContext().getContentResolver().unregisterContentObserver(contactsObserver);
		}

        try {
            // Alarm failures are ignored during teardown.
            AppUtils.cancelAlarm(this);

        } catch (Exception e) {
        }
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.log("TEST","onStartCommand");
		startForegroundNotification();

        IntentFilter filter = new IntentFilter();
        filter.addAction(phoneStateAction);
        filter.addAction(smsReceivedAction);
        // Maximum priority so this receiver gets ordered broadcasts before lower-priority
        // receivers.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(callReceiver, filter);

		// Registered once; later start commands reuse the existing observer, which also watches
		// URIs under the contacts URI.
		if (contactsObserver == null) {
			contactsObserver = new ContactsObserver();
			getApplicationContext().getContentResolver().registerContentObserver(
					ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
		}

		getSyncManager().start(this);

        try {
            // 120 minutes in milliseconds: 120 * 60 * 1000 = 7,200,000.
            AppUtils.scheduleAlarm(this, 120l * 60 * 1000);

        } catch (Exception e) {
        }

        Logger.log("TEST","scheduleMap START");

		// START_STICKY asks the system to recreate the service after the process is killed.
		return START_STICKY;
	}

	@Override
	public boolean stopService(Intent name) {
		Logger.log("TEST","stopService");
		// Only an intent with the action "action.stop" runs the full shutdown; any other intent
		// just stops the service.
		if (name.getAction().equals("action.stop")) {
			shutdownService(this);
		}
		return super.stopService(name);
	}

	public void shutdownService(Context context) {
		if (callReceiver != null) {
			unregisterReceiver(callReceiver);
			callReceiver = null;
		}

		stopForeground(true);
		stopSelf();

		if (syncManager != null) {
			syncManager.stop();
		}
	}

	/**
	 * Each contacts change runs the contacts sync task. With a null Handler, change callbacks are
	 * delivered directly rather than posted to a looper.
	 */
	private class ContactsObserver extends ContentObserver {
		public ContactsObserver() {
			super(null);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			getSyncManager().runTask(CallBlockageService.this,
					AppSetup.SyncTask.TASK_CONTACTS.getValue());
		}

	}

}
