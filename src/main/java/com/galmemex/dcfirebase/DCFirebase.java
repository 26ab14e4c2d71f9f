/*
 * Connects the native game layer to Firebase Analytics, Crashlytics, Remote Config and Singular
 * through static methods. init should run first, because it creates the analytics instance that
 * the other calls use; until then setProperty and logEvent only log that the service is
 * unavailable. Remote Config values are flattened into a JSON object of string values and handed
 * to native code. logException reports each error twice: as an analytics "exception" event and as
 * a Crashlytics recorded exception.
 */
package com.galmemex.dcfirebase;

import android.os.Bundle;

import com.galmemex.DCActivity;
import com.galmemex.DCApplication;
import com.galmemex.dcnative.DCNatives;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DCFirebase{
    /**
     * Set when the class is first loaded, so the application context must already be a DCActivity
     * by then or the cast fails.
     */
    private static DCActivity mActivity = (DCActivity) DCApplication.getContext();
    /**
     * Stays null until init succeeds, and the null checks in setProperty and logEvent depend on
     * that.
     */
    private static FirebaseAnalytics mFirebaseAnalytics = null;
    private static FirebaseCrashlytics mFirebaseCrashlytics = FirebaseCrashlytics.getInstance();

    static public void init(){
        // A failure here is logged and swallowed, which leaves mFirebaseAnalytics null if
        // getInstance threw.
        try {
            DCNatives.dcLog("Firebase", "init");
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
            mFirebaseCrashlytics.setCrashlyticsCollectionEnabled(true);
            DCNatives.dcLog("FirebaseCrashlytics", "didCrash previously: "+ mFirebaseCrashlytics.didCrashOnPreviousExecution());
        }catch(Throwable e){
            DCNatives.dcLog("Firebase", "Exception initializing Firebase: "+e.getMessage());
            e.printStackTrace();
        }

        // Singular and Remote Config setup sit outside the try above, so they run even when
        // Firebase setup failed.
        DCNatives.dcLog("Singular", "init");
        // Singular init
        SingularConfig config = new SingularConfig("YOUR_SINGULAR_API_KEY", "YOUR_SINGULAR_SECRET");
        Singular.init(mActivity, config);


        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Minimum fetch interval in seconds; fetches made within an hour of the last one are
        // served from the cache.
        long cacheExpiration = 3600;
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(cacheExpiration)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // The Boolean result tells whether newly fetched values were activated, but every current
        // value is sent either way.
        Task<Boolean> fetchTask = mFirebaseRemoteConfig.fetchAndActivate();

        // Binding the listener to the activity scopes it to that activity's lifecycle.
        fetchTask.addOnCompleteListener(mActivity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if(task.isSuccessful()){
                    DCNatives.dcLog("Remote Config", "fetches successfully");
                    boolean updated = task.getResult();

                    JSONObject remoteConfigMap = new JSONObject();
                    // Holds every key known to Remote Config, so unchanged and default values are
                    // included too.
                    Map<String, FirebaseRemoteConfigValue> mapRemote = mFirebaseRemoteConfig.getAll();
                    for(String key: mapRemote.keySet()){
                        try {
                            final FirebaseRemoteConfigValue value = mapRemote.get(key);
                            if (value != null) {
                                DCNatives.dcLog("Remote Config", "Key is " + key + " value is " + value.asString());
                                // Values are stored as text, so a numeric parameter 3 arrives as
                                // "3".
                                remoteConfigMap.put(key, value.asString());
                            } else {
                                DCNatives.dcLog("Remote Config", "No value for key " + key + " found!");
                            }
                        }catch(Exception e){
                            // A key that fails is skipped and the remaining keys are still
                            // collected.
                            DCNatives.dcLog("Remote Config","Exception at setting value for key "+key+ " - "+DCNatives.exceptionToString(e));
                        }
                    }
                    // The same JSON string goes both to persistence and to the native callback.
                    DCNatives.saveRemoteConfig(remoteConfigMap.toString());
                    configReceived(remoteConfigMap.toString());
                }else{
                    DCNatives.dcLog("Remote Config", "Fetch of Firebase Remote Config was not successful");
                }
            }
        });
    }

    static public String stackTraceToString(Throwable e) {
        StringWriter errors = new StringWriter();
        e.printStackTrace(new PrintWriter(errors));
        return errors.toString();
    }

    static public void setProperty(String attr, String value){
        if(mFirebaseAnalytics!=null){
            DCNatives.dcLog("Firebase", "firebase set property: "+attr+" to value: "+value);
            mFirebaseAnalytics.setUserProperty(attr, value);
        }else{
            DCNatives.dcLog("Firebase", "firebase service not available to set property");
        }
    }

    /**
     * Dots become underscores, so "level.start" is logged as "level_start".
     */
    static public void logEvent(String name){
        if(mFirebaseAnalytics!=null){
            name = name.replace(".","_");
            DCNatives.dcLog("Firebase", "firebase log event: "+name);
            Bundle bundle = new Bundle();
            // The event name is repeated as an "event_name" parameter.
            bundle.putString("event_name", name);
            mFirebaseAnalytics.logEvent(name, bundle);
            if(mFirebaseCrashlytics!=null) {
                // Also leaves the event name as a Crashlytics log line.
                mFirebaseCrashlytics.log(name);
            }
        }else{
            DCNatives.dcLog("Firebase", "firebase service not available to log event");
        }
    }

    /**
     * tag must be a JSON object string or blank; a null or blank tag logs the event with no
     * parameters.
     */
    static public void logEvent(String name, String tag){
        if(mFirebaseAnalytics!=null){
            try {
                name = name.replace(".","_");
                DCNatives.dcLog("Firebase", "firebase log event: " + name + " with params: " + tag);
                Bundle bundle = new Bundle();
                // Keys and values both get dots replaced: {"lvl.id":"3.1"} becomes parameter
                // lvl_id = "3_1"; getString turns numbers into text.
                if (tag != null && !tag.trim().isEmpty()) {
                    JSONObject eventJSON = new JSONObject(tag);
                    Iterator<String> eventAttributes = eventJSON.keys();
                    if (eventAttributes.hasNext()) {
                        while (eventAttributes.hasNext()) {
                            String key = eventAttributes.next();
                            String value = eventJSON.getString(key);
                            value = value.replace(".","_");
                            key = key.replace(".","_");
                            bundle.putString(key, value);
                        }
                    }
                }

                mFirebaseAnalytics.logEvent(name, bundle);
                if(mFirebaseCrashlytics!=null) {
                    mFirebaseCrashlytics.log(name);
                }
            } catch (JSONException e) {
                DCNatives.dcLog("Firebase", "Exception logEvent: "+DCNatives.exceptionToString(e));
                logException(e);
            }
        }else{
            DCNatives.dcLog("Firebase", "firebase service not available to log event with params");
        }
    }

    /**
     * Packs the message, toString and full stack trace into JSON, then sends it through logEvent
     * as an "exception" event, so dots in those texts also become underscores.
     */
    static public void logException(Throwable e){
        DCNatives.dcLog("FirebaseCrashlytics", "logException: "+e.getMessage()+" - "+e.toString());
        JSONObject json = new JSONObject();
        try {
            json.put("message", e.getMessage());
            json.put("string", e.toString());
            String exception = stackTraceToString(e);
            json.put("exception", exception);
        }catch(Exception ex){
            mFirebaseCrashlytics.recordException(ex);
        }
        logEvent("exception", json.toString());

        if(mFirebaseCrashlytics!=null) {
            mFirebaseCrashlytics.recordException(e);
        }else{
            DCNatives.dcLog("FirebaseCrashlytics", "firebase service not available to log exception");
        }
    }

    static public void setScreenName(final String screen){
        DCNatives.dcLog("Firebase", "setScreenName");
        // The analytics call is posted to the UI thread; screen is final so the runnable can
        // capture it.
        mActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                mFirebaseAnalytics.setCurrentScreen(mActivity, screen, null);
            }
        });
    }

    /**
     * The same id is given to Analytics, Crashlytics and Singular.
     */
    static public void login(String id){
        DCNatives.dcLog("Firebase", "login for userId: "+id);
        mFirebaseAnalytics.setUserId(id);
        mFirebaseCrashlytics.setUserId(id);
        DCNatives.dcLog("Singular", "login for userId: "+id);
        Singular.setCustomUserId(id);
    }

    /**
     * Native callback that receives the Remote Config JSON string.
     */
    static native private void configReceived(String config);
}
