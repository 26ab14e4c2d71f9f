// Stand-in for Firebase Analytics: keeps the events, user properties, user id and screen it was
// given while collection is on; it sends nothing.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    /**
     * Starts off, so nothing is kept until setAnalyticsCollectionEnabled(true); the real SDK
     * collects by default.
     */
    private boolean enabled;
    public final List<Pair<String, Bundle>> events = new ArrayList<>();
    public final Map<String, String> userProperties = new HashMap<>();
    public String userId;
    public String screen;

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (enabled) {
            events.add(new Pair<>(name, params));
        }
    }

    public void setUserProperty(String name, String value) {
        if (enabled) {
            userProperties.put(name, value);
        }
    }

    public void setUserId(String id) {
        if (enabled) {
            userId = id;
        }
    }

    /**
     * The screen class override is ignored here.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        if (enabled) {
            screen = screenName;
        }
    }
}
