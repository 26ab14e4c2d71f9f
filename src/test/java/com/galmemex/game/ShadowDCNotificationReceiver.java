/*
 * Replaces DCNotificationReceiver's NotificationReceived; the text is printed and kept in
 * Game.calls as NotificationReceived(text), the entry DCOneSignalTest compares with the shown
 * notification's JSON.
 */
package com.galmemex.game;

import com.galmemex.dconesignal.DCNotificationReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The game's side of DCNotificationReceiver's native methods. */
@Implements(DCNotificationReceiver.class)
public class ShadowDCNotificationReceiver {
    @Implementation
    protected static void NotificationReceived(String notificationString) {
        Game.receive("NotificationReceived(" + notificationString + ")");
    }
}
