/*
 * Turns a JSON push payload into a notification that opens HomeActivity. The alert text becomes
 * the message, the title falls back to the app name, and type "1" also stores the message in
 * AppPreferences for a dialog. The manager comes from the Context passed to showPushNotification,
 * while resources and intents use the constructor's Context, so both must be valid.
 */
package com.eltaria.blocker.pro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.eltaria.blocker.pro.activity.HomeActivity;
import com.eltaria.blocker.pro.preferences.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {
    private Context context;
    private NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * Errors while building the notification are printed and dropped, so a bad payload never
     * reaches the caller.
     */
    public void showPushNotification(Context context,String payload) {
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            processPayload(payload);
        } catch (Exception e1) {
            e1.printStackTrace();
        }


    }

    private void processPayload(String payload) {
        try {
            // without an "alert" field the raw payload is shown as the message
            String message = payload;
            String type = "";
            String title = "";
            // A payload that is not a JSON object throws JSONException here and no notification is
            // shown.
            JSONObject jsonObject = new JSONObject(payload);
            if (jsonObject != null) {
                if (!jsonObject.isNull("alert")) {
                    message = jsonObject.getString("alert");
                }
                if (!jsonObject.isNull("title")) {
                    title = jsonObject.getString("title");
                }
                else{
                    // Without a "title" field, the app name is used.
                    title = context.getResources().getString(R.string.app_name);
                }
                if (!jsonObject.isNull("type")) {
                    type = jsonObject.getString("type");
                }
                if (!jsonObject.isNull("url")) {
                    jsonObject.getString("url");
                }
                if (!jsonObject.isNull("status")) {
                    jsonObject.getString("status");
                }
            }

            // A fresh id from the clock each time, so a new push adds a notification rather than
            // replacing the previous one.
            int notificationId = (int) Math.abs(System.currentTimeMillis());
            Intent intent = new Intent(context, HomeActivity.class);
            // Example: {"alert":"Hi","type":"1"} stores "Hi" for the dialog and shows "Hi" under
            // the app name; any other type only shows the notification.
            if (!TextUtils.isEmpty(type)) {
                if (type.equalsIgnoreCase("1")) {
                    intent = new Intent(context, HomeActivity.class);
                    if (!TextUtils.isEmpty(message)) {
                        AppPreferences.setNormalDialog(context, true);
                        AppPreferences.setNormalDialogMsg(context, message);
                    }
                }
            } else {
                intent = new Intent(context, HomeActivity.class);
            }
            // An empty alert means no notification at all, even when a title was sent.
            if (!TextUtils.isEmpty(message)) {
                new Notification(R.drawable.push_icon, message, System.currentTimeMillis());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 0 with FLAG_UPDATE_CURRENT means every push shares one
                // PendingIntent, and the latest intent replaces the earlier one.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setContentTitle(title);
                builder.setContentText(message);
                builder.setSmallIcon(R.drawable.push_icon);
                builder.setWhen(System.currentTimeMillis());
                builder.setContentIntent(pendingIntent);
                Notification notification = builder.getNotification();
                // The notification is dismissed when tapped and alerts once; the sound is set
                // explicitly because defaults are limited to vibration.
                notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
                notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                notification.defaults = Notification.DEFAULT_VIBRATE;
                notificationManager.notify(notificationId, notification);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }
}
