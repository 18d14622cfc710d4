/*
 * Receives Firebase messages and does nothing with them.
 */
package com.eltaria.blocker.pro;

import com.google.firebase.messaging.RemoteMessage;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

    }
}
