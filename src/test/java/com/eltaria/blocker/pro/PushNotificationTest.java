/*
 * Sends push payloads as an ordered c2dm RECEIVE broadcast carrying the JSON in extra "t", then
 * reads the notifications that follow. Title and alert become the notification's title and text,
 * with a tap intent that opens HomeActivity. A missing title falls back to the app name, an empty
 * payload posts nothing, and a type "1" message is also shown in a dialog when HomeActivity opens.
 */
package com.eltaria.blocker.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.eltaria.blocker.pro.activity.HomeActivity;
import com.eltaria.blocker.pro.preferences.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private List<Notification> push(String payload) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("t", payload);
        // A null permission lets any registered receiver get the broadcast.
        ctx.sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void titleAndAlertPostANotificationOpeningHome() {
        List<Notification> posted = push("{\"title\":\"Hello\",\"alert\":\"New version\"}");
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Hello", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New version", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void noTitleUsesAppNameAndEmptyPayloadPostsNothing() {
        // The empty payload is sent first, so an empty list proves it posted nothing.
        assertTrue(push("").isEmpty());
        List<Notification> posted = push("{\"alert\":\"Hi\"}");
        assertEquals(1, posted.size());
        assertEquals(ctx.getString(R.string.app_name),
                posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void typeOneMessageShowsInHomeDialog() {
        // The first-user flag is cleared before HomeActivity opens.
        AppPreferences.setFirstUser(ctx, false);
        assertEquals(1, push("{\"alert\":\"Message for Home\",\"type\":\"1\"}").size());
        Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's message equals the push's alert text.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Message for Home", shadowOf(dialog).getMessage().toString());
    }
}
