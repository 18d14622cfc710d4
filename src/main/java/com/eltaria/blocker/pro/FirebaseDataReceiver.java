/*
 * Intercepts push broadcasts that carry a string extra "t" and turns that payload into a
 * notification through NotificationHelper. Only the RECEIVE action is handled; any other action,
 * or an empty or missing "t", does nothing. Any exception, such as a null extras bundle, is
 * swallowed.
 */
package com.eltaria.blocker.pro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;

import com.eltaria.blocker.pro.preferences.Logger;

public class FirebaseDataReceiver extends WakefulBroadcastReceiver {
    /**
     * The extra whose value is handed on whole to NotificationHelper as the payload.
     */
    private final String extraKey = "t";
    private final String logTag = "TEST";

    public FirebaseDataReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger.log(logTag, "FirebaseDataReceiver -->");
            if (context != null && intent != null) {
                Bundle bundle = intent.getExtras();
                String key = bundle.getString(extraKey);
                Logger.log(logTag, "key -->" + key);
                if (!TextUtils.isEmpty(key)) {
                    String action = intent.getAction();
                    // Switching on a null action throws, and the outer catch ignores it.
                    switch (action) {
                        case "com.google.android.c2dm.intent.RECEIVE":
                            // Stops lower-priority receivers of this ordered broadcast from
                            // getting it once the payload has been handled here.
                            this.abortBroadcast();
                            NotificationHelper notificationHelper = new NotificationHelper(context);
                            notificationHelper.showPushNotification(context, key);
                            break;
                    }
                }
            }
        } catch (Exception e) {
        }

    }
}
