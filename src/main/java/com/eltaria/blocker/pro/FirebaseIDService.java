/*
 * Logs the refreshed Firebase instance token whenever Firebase reports a new one; the token is not
 * stored or sent anywhere by this code.
 */
package com.eltaria.blocker.pro;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh()
    {
        try {
            String token = FirebaseInstanceId.getInstance().getToken();
            Log.d("TEST", "Refreshed token: " + token);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
