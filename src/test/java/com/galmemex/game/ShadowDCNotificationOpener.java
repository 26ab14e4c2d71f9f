/*
 * Replaces DCNotificationOpener's NotificationOpened, so each opened notification's data is
 * printed and kept in Game.calls as NotificationOpened(data).
 */
package com.galmemex.game;

import com.galmemex.dconesignal.DCNotificationOpener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The game's side of DCNotificationOpener's native methods. */
@Implements(DCNotificationOpener.class)
public class ShadowDCNotificationOpener {
    @Implementation
    protected static void NotificationOpened(String data) {
        Game.receive("NotificationOpened(" + data + ")");
    }
}
