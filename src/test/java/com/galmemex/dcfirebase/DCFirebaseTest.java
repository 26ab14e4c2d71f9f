/*
 * Tests DCFirebase against Analytics, Crashlytics and Remote Config instances that record what
 * they receive. Each test starts with a remote config holding only adMediation=admob and runs
 * init. init hands that config to the game as JSON, saves it for DCNatives and configures
 * Singular. Dots in event names and parameters become underscores, and events are also written to
 * the Crashlytics log. Analytics calls made after mFirebaseAnalytics is cleared change nothing.
 */
package com.galmemex.dcfirebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Pair;

import com.galmemex.dcnative.DCNatives;
import com.galmemex.game.Game;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.singular.sdk.Singular;

import java.util.List;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DCFirebaseTest {
    private FirebaseAnalytics analytics;
    private final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    @Before
    public void start() {
        // The Analytics instance is taken with the launched game object as its context.
        analytics = FirebaseAnalytics.getInstance(Game.launch());
        FirebaseRemoteConfig.serverValues.clear();
        FirebaseRemoteConfig.serverValues.put("adMediation", "admob");
        DCFirebase.init();
    }

    private Pair<String, Bundle> lastEvent() {
        List<Pair<String, Bundle>> events = analytics.events;
        return events.get(events.size() - 1);
    }

    @Test
    public void initHandsTheRemoteConfigToTheGameAndSavesIt() {
        String config = "{\"adMediation\":\"admob\"}";
        // init's only call to the game is configReceived with the config JSON, and the same text
        // is saved for DCNatives.
        assertEquals("[configReceived(" + config + ")]", Game.calls.toString());
        assertEquals(config, DCNatives.getRemoteConfig());
        assertEquals("YOUR_SINGULAR_API_KEY", Singular.config.apiKey);
        DCFirebase.logEvent("started");
        assertEquals("started", lastEvent().first);
        // A logged event also appears as a Crashlytics log line.
        assertEquals("started", crashlytics.logs.get(crashlytics.logs.size() - 1));
    }

    @Test
    public void analyticsCallsAfterInitOnly() throws Exception {
        DCFirebase.logEvent("level.start");
        // Dots become underscores in the event name, and the event carries that name again as its
        // event_name parameter.
        assertEquals("level_start", lastEvent().first);
        assertEquals("level_start", lastEvent().second.getString("event_name"));

        DCFirebase.logEvent("level.end", "{\"lvl.id\":\"1.2\"}");
        assertEquals("level_end", lastEvent().first);
        // Parameter keys and string values are rewritten the same way, so "lvl.id":"1.2" arrives
        // as lvl_id = "1_2".
        assertEquals("1_2", lastEvent().second.getString("lvl_id"));
        DCFirebase.logEvent("quit", " ");
        // A blank parameter string yields an event with an empty bundle rather than an error.
        assertTrue(lastEvent().second.isEmpty());

        DCFirebase.setProperty("tier", "gold");
        DCFirebase.setScreenName("shop");
        // login sets the same user id on Analytics, Crashlytics and Singular.
        DCFirebase.login("u42");
        assertEquals("gold", analytics.userProperties.get("tier"));
        assertEquals("shop", analytics.screen);
        assertEquals("u42", analytics.userId);
        assertEquals("u42", crashlytics.userId);
        assertEquals("u42", Singular.customUserId);

        // With mFirebaseAnalytics cleared, as before init, logEvent and setProperty add no events
        // and leave the gold property unchanged.
        Game.newProcess(DCFirebase.class, "mFirebaseAnalytics");
        int events = analytics.events.size();
        DCFirebase.logEvent("early");
        DCFirebase.logEvent("early", "{}");
        DCFirebase.setProperty("tier", "silver");
        assertEquals(events, analytics.events.size());
        assertEquals("gold", analytics.userProperties.get("tier"));
    }

    @Test
    public void exceptionsAreEventsAndNonFatals() {
        IllegalStateException boom = new IllegalStateException("boom");
        // The exception becomes an "exception" event carrying its message and stack trace, and the
        // same object is recorded as a non-fatal.
        DCFirebase.logException(boom);
        assertEquals("exception", lastEvent().first);
        assertEquals("boom", lastEvent().second.getString("message"));
        // Dots in the stack trace become underscores too, so the test class appears as
        // com_galmemex_dcfirebase_DCFirebaseTest.
        assertTrue(lastEvent().second.getString("exception").contains("at com_galmemex_dcfirebase_DCFirebaseTest"));
        assertSame(boom, crashlytics.exceptions.get(crashlytics.exceptions.size() - 1));

        // Malformed parameters record a JSONException instead of an event.
        DCFirebase.logEvent("bad", "{oops");
        assertTrue(crashlytics.exceptions.get(crashlytics.exceptions.size() - 1) instanceof JSONException);
    }
}
