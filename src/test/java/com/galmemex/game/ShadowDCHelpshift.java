/*
 * Replaces DCHelpshift's two game callbacks; each is printed and appended to Game.calls as its
 * name with its arguments, for example MessageSent(hi, true).
 */
package com.galmemex.game;

import com.galmemex.dchelpshift.DCHelpshift;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The game's side of DCHelpshift's native methods. */
@Implements(DCHelpshift.class)
public class ShadowDCHelpshift {
    @Implementation
    protected static void MessageSent(String mess, boolean closed) {
        Game.receive("MessageSent(" + mess + ", " + closed + ")");
    }

    @Implementation
    protected static void MessageReceived(int count) {
        Game.receive("MessageReceived(" + count + ")");
    }
}
