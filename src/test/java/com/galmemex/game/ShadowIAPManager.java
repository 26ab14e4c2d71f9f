/*
 * Replaces IAPManager's purchaseResult and purchaseFailed, so each outcome is printed and appended
 * to Game.calls as the method name around its string, for example purchaseFailed(x).
 */
package com.galmemex.game;

import com.galmemex.IAP.IAPManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The game's side of IAPManager's native methods. */
@Implements(IAPManager.class)
public class ShadowIAPManager {
    @Implementation
    protected static void purchaseResult(String s) {
        Game.receive("purchaseResult(" + s + ")");
    }

    @Implementation
    protected static void purchaseFailed(String s) {
        Game.receive("purchaseFailed(" + s + ")");
    }
}
