/*
 * Replaces DCFirebase's configReceived, so each config text is printed and appended to Game.calls
 * as configReceived(text).
 */
package com.galmemex.game;

import com.galmemex.dcfirebase.DCFirebase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The game's side of DCFirebase's native methods. */
@Implements(DCFirebase.class)
public class ShadowDCFirebase {
    @Implementation
    protected static void configReceived(String config) {
        Game.receive("configReceived(" + config + ")");
    }
}
