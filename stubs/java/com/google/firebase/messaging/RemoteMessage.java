// Stand-in for Firebase's RemoteMessage (not served): a push message.
package com.google.firebase.messaging;

/**
 * No accessors, unlike the real message.
 */
public class RemoteMessage {
}
