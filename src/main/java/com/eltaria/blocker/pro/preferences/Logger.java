/*
 * Sends debug messages to logcat under the fixed CallBlocker tag, unless the caller passes its own
 * tag.
 */
package com.eltaria.blocker.pro.preferences;

import android.util.Log;

/**
 * Writes debug lines to android.util.Log.
 */
public class Logger {

    private static final String TAG = "CallBlocker";

    public static void log(String message) {
        log(TAG, message);
    }

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text "null".
        Log.d(tag, String.valueOf(message));
    }
}
