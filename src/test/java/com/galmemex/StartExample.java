package com.galmemex;

import com.galmemex.IAP.IAPManager;
import com.galmemex.amplitudenative.DCAmplitude;
import com.galmemex.dcadmob.DCMediation;
import com.galmemex.dcfirebase.DCFirebase;
import com.galmemex.dchelpshift.DCHelpshift;
import com.galmemex.dconesignal.DCOneSignal;
import com.galmemex.game.Game;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as Android does, then does the game's part at start-up with
 * made-up keys; each call that reaches the game is printed as "game <- ...". Not a test (the test
 * command leaves it out); the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        FirebaseRemoteConfig.serverValues.put("adMediation", "admob");
        FirebaseRemoteConfig.serverValues.put("interstitial_admob_android", "example-interstitial-1,example-interstitial-2");
        FirebaseRemoteConfig.serverValues.put("rewarded_admob_android", "example-rewarded");
        FirebaseRemoteConfig.serverValues.put("appopen_admob_android", "example-appopen");

        Game.launch();
        DCFirebase.init();
        IAPManager.init();
        DCMediation.init();
        DCMediation.requestConsent(false);
        DCAmplitude.init("example-amplitude-key");
        DCHelpshift.init("example-helpshift-key", "example.helpshift.com", "example_platform_1");
        DCOneSignal.init("example-onesignal-app-id");
        Game.idle();
        System.out.println("The game heard: " + Game.calls);
    }
}
