// Stand-in for Firebase's FirebaseInstanceId (not served): the push token, which is null here (no push server).
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Always null, unlike the real token.
     */
    public String getToken() {
        return null;
    }
}
