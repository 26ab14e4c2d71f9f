/*
 * Replaces DCMediation's ad callbacks, so each one the app makes is printed and appended to
 * Game.calls as its name and argument, such as Opened(2). The entries keep the order of the calls,
 * so a test can compare the whole sequence of ad events the game would have heard.
 */
package com.galmemex.game;

import com.galmemex.dcadmob.DCMediation;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The game's side of DCMediation's native methods. */
@Implements(DCMediation.class)
public class ShadowDCMediation {
    @Implementation
    protected static void Failed(int type) {
        Game.receive("Failed(" + type + ")");
    }

    @Implementation
    protected static void Closed(int type) {
        Game.receive("Closed(" + type + ")");
    }

    @Implementation
    protected static void Opened(int type) {
        Game.receive("Opened(" + type + ")");
    }

    @Implementation
    protected static void Loaded(int type) {
        Game.receive("Loaded(" + type + ")");
    }

    @Implementation
    protected static void EarnedReward(int type) {
        Game.receive("EarnedReward(" + type + ")");
    }

    /**
     * Unlike the five int callbacks, this one records its String argument as it is.
     */
    @Implementation
    protected static void PaidEvent(String type) {
        Game.receive("PaidEvent(" + type + ")");
    }
}
