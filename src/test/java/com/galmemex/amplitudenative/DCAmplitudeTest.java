/*
 * Checks the DCAmplitude bridge against the shared Amplitude instance, whose apiKey, tracked
 * application, user fields and events list record what the bridge passed on. Each bridge call
 * returns 1 when it went through and 0 when it did not. Event properties arrive as a JSON string;
 * a malformed one sends no event and is recorded as an exception in Crashlytics.
 */
package com.galmemex.amplitudenative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.amplitude.api.Amplitude;
import com.galmemex.DCApplication;
import com.galmemex.dcfirebase.DCFirebase;
import com.galmemex.game.Game;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DCAmplitudeTest {
    private final Amplitude amplitude = Amplitude.getInstance();

    private JSONObject lastEvent() {
        List<JSONObject> events = amplitude.events;
        return events.get(events.size() - 1);
    }

    @Test
    public void initAndUser() throws JSONException {
        Game.launch();
        // init returns 1, stores the key and registers the application object for tracking.
        assertEquals(1, DCAmplitude.init("amp-key"));
        assertEquals("amp-key", amplitude.apiKey);
        assertSame(DCApplication.getApplication(), amplitude.trackedApplication);
        DCAmplitude.initUserID("u7");
        DCAmplitude.initUserProperty("tier", "gold");
        assertEquals("u7", amplitude.userId);
        assertEquals("gold", amplitude.userProperties.getString("tier"));
    }

    @Test
    public void eventsAndRevenue() throws JSONException {
        Game.launch();
        DCFirebase.init();
        assertEquals(1, DCAmplitude.logEvent("opened"));
        assertEquals("opened", lastEvent().getString("event_type"));
        // The property string is parsed into event_properties, so level arrives as the number 3.
        assertEquals(1, DCAmplitude.logEvent("won", "{\"level\":3}"));
        assertEquals(3, lastEvent().getJSONObject("event_properties").getInt("level"));

        // Malformed JSON returns 0 and sends nothing, so the last event is still "won", and a
        // JSONException is recorded.
        assertEquals(0, DCAmplitude.logEvent("lost", "{level"));
        assertEquals("won", lastEvent().getString("event_type"));
        List<Throwable> exceptions = FirebaseCrashlytics.getInstance().exceptions;
        assertTrue(exceptions.get(exceptions.size() - 1) instanceof JSONException);

        // Quantity and price arrive as strings and are parsed: "2" becomes quantity 2 and "0.99"
        // becomes price 0.99, tagged with the product id.
        assertEquals(1, DCAmplitude.logRevenue("2", "0.99", "gems"));
        JSONObject revenue = lastEvent().getJSONObject("event_properties");
        assertEquals("gems", revenue.getString("productId"));
        assertEquals(2, revenue.getInt("quantity"));
        assertEquals(0.99, revenue.getDouble("price"), 0);
    }
}
