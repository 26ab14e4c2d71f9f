// Stand-in for Firebase Crashlytics: keeps the logs, non-fatal exceptions and user id it was given
// while collection is on; it sends nothing.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private boolean enabled;
    public final List<String> logs = new ArrayList<>();
    public final List<Throwable> exceptions = new ArrayList<>();
    public String userId;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** This process is the only one the stand-in knows, and it has not crashed. */
    public boolean didCrashOnPreviousExecution() {
        return false;
    }

    public void log(String message) {
        if (enabled) {
            logs.add(message);
        }
    }

    public void recordException(Throwable throwable) {
        if (enabled) {
            exceptions.add(throwable);
        }
    }

    public void setUserId(String id) {
        if (enabled) {
            userId = id;
        }
    }
}
