package com.cynoro;

import com.google.firebase.messaging.FirebaseMessagingService;

/**
 * Keeps the newest push token for the login and the web shell to post.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static String myToken = "";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        myToken = token;
    }
}
