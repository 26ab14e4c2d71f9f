// Stand-in for the Amplitude SDK's client: keeps each event with its properties, the user id and
// properties, and revenue as an event; it sends nothing.
package com.amplitude.api;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Amplitude {
    private static final Amplitude instance = new Amplitude();

    public String apiKey;
    public String userId;
    public JSONObject userProperties = new JSONObject();
    public Application trackedApplication;
    /** Each event as {"event_type": name, "event_properties": {...}}. */
    public final List<JSONObject> events = new ArrayList<>();

    public static Amplitude getInstance() {
        return instance;
    }

    /**
     * The context is ignored; the real client uses it to set up its local storage.
     */
    public Amplitude initialize(Context context, String key) {
        apiKey = key;
        return this;
    }

    /**
     * Only stores the application; the real SDK registers activity lifecycle callbacks on it.
     */
    public Amplitude enableForegroundTracking(Application application) {
        trackedApplication = application;
        return this;
    }

    public void setUserId(String id) {
        userId = id;
    }

    public void setUserProperties(JSONObject properties) throws JSONException {
        for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            userProperties.put(key, properties.get(key));
        }
    }

    public void logEvent(String eventType) {
        logEvent(eventType, new JSONObject());
    }

    public void logEvent(String eventType, JSONObject properties) {
        try {
            events.add(new JSONObject().put("event_type", eventType).put("event_properties", properties));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void logRevenueV2(Revenue revenue) {
        logEvent("revenue", revenue.toJSONObject());
    }
}
