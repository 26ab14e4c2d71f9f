/*
 * Intercepts each remote notification as OneSignal receives it, logs its JSON, passes that same
 * JSON text to the native NotificationReceived method, and then completes the event with a mutable
 * copy of the notification.
 */
package com.galmemex.dconesignal;

import android.content.Context;

import com.galmemex.dcnative.DCNatives;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;

public class DCNotificationReceiver implements OneSignal.OSRemoteNotificationReceivedHandler {
    private static native void NotificationReceived(String notificationString);

    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent) {
        OSNotification notification = notificationReceivedEvent.getNotification();
        DCNatives.dcLog("DCNotificationReceiver", "notification received: " + notification.toJSONObject().toString());
        // The native side gets the same JSON string that was just logged.
        NotificationReceived(notification.toJSONObject().toString());

        // hand the notification back to OneSignal for display
        notificationReceivedEvent.complete(notification.mutableCopy());
    }
}
