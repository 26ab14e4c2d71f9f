/*
 * Handles Firebase Cloud Messaging callbacks for Helpshift. A refreshed token is saved through
 * FCMUtil and registered with Helpshift. Incoming messages are forwarded only when their data has
 * "origin" equal to "helpshift".
 */
package com.galmemex.dchelpshift;

import com.galmemex.dcnative.DCNatives;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.Helpshift;

import java.util.Map;

public class DCFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        DCNatives.dcLog("FirebaseMessagingService", "Refreshed token: " + token);

        // Save new FCM registration token
        FCMUtil.saveToken(this, token);

        // Pass the new FCM registration token to Helpshift
        Helpshift.registerPushToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map data = message.getData();
        DCNatives.dcLog("FirebaseMessagingService", "onMessageReceived, data: " + data);

        // Messages without an origin entry give null here and are ignored.
        String origin = (String) data.get("origin");


        if (origin != null && origin.equals("helpshift")) {
            DCNatives.dcLog("FirebaseMessagingService", "helpshift handle push..." );
            Helpshift.handlePush(data);
        }
    }
 }
