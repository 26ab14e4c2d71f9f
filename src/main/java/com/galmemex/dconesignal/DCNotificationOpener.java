/*
 * Handles OneSignal's notification-opened callback by logging the opened notification's JSON and
 * storing that text in the static DCOneSignal.openNotification for other code to read later; each
 * open overwrites the previous value.
 */
package com.galmemex.dconesignal;

import com.galmemex.dcnative.DCNatives;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

public class DCNotificationOpener implements OneSignal.OSNotificationOpenedHandler
{
    private static native void NotificationOpened(String data);

    @Override
    public void notificationOpened(OSNotificationOpenedResult result)
    {
        DCNatives.dcLog("DCNotificationOpener", "notificationOpened: " + result.getNotification().toJSONObject().toString());
        DCOneSignal.openNotification = result.getNotification().toJSONObject().toString();
    }
}
