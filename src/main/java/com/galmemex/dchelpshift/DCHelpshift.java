/*
 * Connects native code to the Helpshift support SDK through static methods, and reports its
 * failures to DCFirebase.logException instead of throwing them. init installs the SDK, registers
 * any stored push token and listens for unread-count events, passing counts not taken from cache
 * to the native MessageReceived. SetTags and SetMetaData parse JSON into static fields that
 * ShowFAQ and OpenConversation read while building their config, so they only take effect if
 * called before those screens open. The screen, login and logout calls are posted to the main
 * activity's UI thread.
 */
package com.galmemex.dchelpshift;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;

import com.galmemex.DCApplication;
import com.galmemex.dcfirebase.DCFirebase;
import com.galmemex.dcnative.DCNatives;
import com.helpshift.Helpshift;
import com.helpshift.HelpshiftAuthenticationFailureReason;
import com.helpshift.HelpshiftEventsListener;
import com.helpshift.UnsupportedOSVersionException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCHelpshift {

    native private static void MessageSent(String mess, boolean closed);
    /**
     * Native callback that receives the unread message count.
     */
    native private static void MessageReceived(int count);

    /**
     * Filled by SetTags and replaced as a whole on each successful call; null until then.
     */
    private static String[] _tags;
    /**
     * Filled by SetMetaData; a new map replaces the old one on each successful parse.
     */
    private static HashMap<String, Object> _meta;
    /**
     * The cast runs when the class loads, so the application context must be an Activity by then.
     */
    private static final Activity _mainActivity = (Activity) DCApplication.getContext();

    static public void init(String apiKey, final String domain, final String appId){
        try {
            DCNatives.dcLog("Android Helpshift", "Android Helpshift init");

            Application application = DCApplication.getApplication();

            // A separate try, so a failed install does not stop token registration and listener
            // setup below.
            try {
                Map<String, Object> config = new HashMap<>();
                config.put("enableInAppNotifications", true);
                // The contact option is offered only after the user has viewed FAQs.
                config.put("enableContactUs", "AFTER_VIEWING_FAQS");
                config.put("screenOrientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

                Helpshift.install(application, appId, domain, config);
            }catch(UnsupportedOSVersionException e){
                DCNatives.dcLog("Android Helpshift", "Unsupported OS: "+DCNatives.exceptionToString(e));
                DCFirebase.logException(e);

            } catch (Exception e) {
                DCNatives.dcLog("Android Helpshift", "exception: "+e);
                DCFirebase.logException(e);
            }

            // Re-registers the token saved in FCMUtil, so pushes work even if onNewToken ran
            // before this install.
            String currentRegistrationToken = FCMUtil.getToken(application);
            if (currentRegistrationToken != null) {
                DCNatives.dcLog("Android Helpshift", "registering push token: "+currentRegistrationToken);
                Helpshift.registerPushToken(currentRegistrationToken);
            }

            Helpshift.setHelpshiftEventsListener(new HelpshiftEventsListener() {
                @Override
                public void onEventOccurred(final String event, Map<String, Object> data) {
                    DCNatives.dcLog("Android Helpshift", "onEventOccured: "+event);
                    // Only the unread-count event is acted on; any other event is just logged.
                    switch (event) {
                        case "receivedUnreadMessageCount":
                            // Unboxing assumes the event data contains both "count" and
                            // "fromCache".
                            int count = (Integer) data.get("count");
                            boolean fromCache = (Boolean) data.get("fromCache");
                            DCNatives.dcLog("Android Helpshift", "received message count: " + count+ " from cache: "+fromCache);

                            // Cached counts are not forwarded, so native code hears only counts
                            // marked as not from cache.
                            if(!fromCache) {
                                MessageReceived(count);
                            }
                            break;
                    }
                }

                @Override
                public void onUserAuthenticationFailure(HelpshiftAuthenticationFailureReason reason) {
                    DCNatives.dcLog("Android Helpshift", "onUserAuthenticationFailure: "+reason);
                }

            });
        } catch (Exception e) {
            DCNatives.dcLog("Android Helpshift", "Exception in init: " + DCNatives.exceptionToString(e));
            DCFirebase.logException(e);
        }
    }

    /**
     * meta must be a JSON object; each value is read with getString, so {"level":5} is stored as
     * "level" -> "5".
     */
    static public void SetMetaData(final String meta){
        try{
            DCNatives.dcLog("Android Helpshift", "setting meta data: "+meta);
            // Invalid JSON throws before _meta is replaced, so the previous metadata stays in
            // effect.
            JSONObject json = new JSONObject(meta);
            Iterator<String> metaAttributes = json.keys();
            _meta = new HashMap<String, Object>();
            if (metaAttributes.hasNext()) {
                while (metaAttributes.hasNext()) {
                    String key = metaAttributes.next();
                    String value = json.getString(key);
                    _meta.put(key, value);
                }
            }
        }catch(JSONException e){
            DCNatives.dcLog("Android Helpshift", "Exception SetMetaData: "+DCNatives.exceptionToString(e));
            DCFirebase.logException(e);
        }
    }

    /**
     * tags must be a JSON array; invalid JSON keeps the previous tags, and "[]" gives an empty
     * array that the screen calls treat as no tags.
     */
    static public void SetTags(final String tags){
        try{
            DCNatives.dcLog("Android Helpshift", "setting tags: "+tags);
            JSONArray tagsArray = new JSONArray(tags);
            int tagsLength = tagsArray.length();
            _tags = new String[tagsLength];
            if (tagsLength > 0) {
                for (int i = 0; i < tagsLength; i++) {
                    _tags[i] = tagsArray.getString(i);
                }
            }
        }catch(JSONException e){
            DCNatives.dcLog("Android Helpshift", "Exception in SetTAgs: "+DCNatives.exceptionToString(e));
            DCFirebase.logException(e);
        }
    }

    static public void requestMessageCount(){
        try {
            DCNatives.dcLog("Android Helpshift", "Android Helpshift requestMessageCount");
            // The count comes back later through the listener's receivedUnreadMessageCount event,
            // not as a return value.
            Helpshift.requestUnreadMessageCount(true);
        }catch(Exception e){
            DCNatives.dcLog("Android Helpshift", "Exception in requestMessageCount: "+DCNatives.exceptionToString(e));
            DCFirebase.logException(e);
        }
    }

    static public void ShowFAQ(){
        try {
            DCNatives.dcLog("Android Helpshift", "Android Helpshift ShowFAQ");
            // The outer catch covers only posting the runnable; errors inside it are caught in
            // run.
            _mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Map<String, Object> config = new HashMap<>();

                        // Tags and metadata are added only when non-empty, and are read when run
                        // executes, so the latest SetTags or SetMetaData result applies.
                        if (_tags != null && _tags.length > 0) {
                            DCNatives.dcLog("Android Helpshift", "with tags: "+Arrays.toString(_tags));
                            config.put("tags", _tags);
                        }

                        if (_meta != null && _meta.size() > 0) {
                            DCNatives.dcLog("Android Helpshift", "with meta data: "+String.valueOf(_meta));
                            config.put("customMetadata", _meta);
                        }

                        config.put("showConversationInfoScreen", true);

                        config.put("showSearchOnNewConversation", true);


                        Helpshift.showFAQs(_mainActivity, config);
                    }catch(Exception e){
                        DCNatives.dcLog("Android Helpshift", "Exception in inner showFAQ: "+DCNatives.exceptionToString(e));
                        DCFirebase.logException(e);
                    }
                }
            });
        }catch(Exception e){
            DCNatives.dcLog("Android Helpshift", "Exception in showFAQ: "+DCNatives.exceptionToString(e));
            DCFirebase.logException(e);
        }
    }

    /**
     * Builds the same config as ShowFAQ but opens the conversation screen directly.
     */
    static public void OpenConversation(){
        try {
            DCNatives.dcLog("Android Helpshift", "Android Helpshift OpenConversation");
            _mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Map<String, Object> config = new HashMap<> ();
                        if (_tags != null && _tags.length > 0) {
                            DCNatives.dcLog("Android Helpshift", "with tags: "+Arrays.toString(_tags));
                            config.put("tags", _tags);
                        }

                        if (_meta != null && _meta.size() > 0) {
                            DCNatives.dcLog("Android Helpshift", "with meta data: "+String.valueOf(_meta));
                            config.put("customMetadata", _meta);
                        }

                        config.put("showConversationInfoScreen", true);

                        config.put("showSearchOnNewConversation", true);
                        Helpshift.showConversation(_mainActivity, config);
                    }catch(Exception e){
                        DCNatives.dcLog("Android Helpshift", "Exception in inner openConversation: "+DCNatives.exceptionToString(e));
                        DCFirebase.logException(e);
                    }
                }
            });
        }catch(Exception e){
            DCNatives.dcLog("Android Helpshift", "Exception in openConversation: "+DCNatives.exceptionToString(e));
            DCFirebase.logException(e);
        }
    }

    /**
     * Values are passed as given, so a null name or email becomes a null entry in the login map.
     */
    static public void Login(final String id, final String name, final String email){
        try {
            DCNatives.dcLog("Android Helpshift", "Android Helpshift Login for id: "+id+ " name "+name + " and email: "+email);
            _mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Map<String, String> config = new HashMap<String, String>();
                        config.put("userId", id);
                        config.put("userEmail", email);
                        config.put("userName", name);
                        Helpshift.login(config);
                    }catch(Exception e){
                        DCNatives.dcLog("Android Helpshift", "Exception in inner Login: "+DCNatives.exceptionToString(e));
                        DCFirebase.logException(e);
                    }
                }
            });
        }catch(Exception e){
            DCNatives.dcLog("Android Helpshift", "Exception in Login: "+DCNatives.exceptionToString(e));
            DCFirebase.logException(e);
        }
    }

    static public void Logout(){
        try {
            DCNatives.dcLog("Android Helpshift", "Android Helpshift Logout");
            _mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Helpshift.logout();
                    } catch (Exception e) {
                        DCNatives.dcLog("Android Helpshift", "Exception in inner Logout: " + DCNatives.exceptionToString(e));
                        DCFirebase.logException(e);
                    }
                }
            });
        }catch(Exception e){
            DCNatives.dcLog("Android Helpshift", "Exception in Logout: "+DCNatives.exceptionToString(e));
            DCFirebase.logException(e);
        }
    }

    static public void SetLanguage(final String iso2Language){
        try{
            DCNatives.dcLog("Android Helpshift", "Android Helpshift SetLanguage");
            // Called directly on the caller's thread, unlike the screen and login calls.
            Helpshift.setLanguage(iso2Language);
        }catch(Exception e){
            DCNatives.dcLog("Android Helpshift", "Exception in SetLanguage: "+DCNatives.exceptionToString(e));
            DCFirebase.logException(e);
        }
    }


}
