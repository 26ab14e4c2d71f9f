/*
 * Static wrapper over the OneSignal SDK. init sets the context and app id and registers
 * DCNotificationOpener, which fills openNotification when the user opens a notification.
 * promptForPush asks for permission at most once per process, and not within 168 hours of a
 * recorded decline; it uses the timestamp that DCNatives stores. notify and sendTags parse
 * caller-supplied JSON and hand any parse failure to DCFirebase.logException, while the external
 * id and email setters forward straight to the SDK.
 */
package com.galmemex.dconesignal;

import android.app.Activity;

import com.galmemex.DCApplication;
import com.galmemex.dcfirebase.DCFirebase;
import com.galmemex.dcnative.DCNatives;
import com.onesignal.OSDeviceState;
import com.onesignal.OneSignal;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class DCOneSignal {
    /**
     * The first promptForPush call flips this to true and no code resets it, so later calls in the
     * same process return early even if that first call showed no prompt.
     */
    private static final AtomicBoolean isPushRequested = new AtomicBoolean(false);
    /**
     * DCNotificationOpener writes the JSON of the last opened notification here; it stays empty
     * until a notification is opened.
     */
    public static String openNotification = "";

    public static void init(String key)
    {
        DCNatives.dcLog("OneSignal", "init OneSignal with API-Key: " + key);

        OneSignal.initWithContext((Activity)DCApplication.getContext());
        OneSignal.setAppId(key);

        DCNotificationOpener notificationOpener = new DCNotificationOpener();
        OneSignal.setNotificationOpenedHandler(notificationOpener);

        // Handling push notifications if user disables in settings
        OneSignal.unsubscribeWhenNotificationsAreDisabled(true);
    }

    public static void promptForPush()
    {
        if(isPushRequested.getAndSet(true))
        {
            DCNatives.dcLog("One Signal", "Push already requested");
            return;
        }

        Long lastTime = DCNatives.getPushDisAllowTimestamp();

        long diff = -1;
        // Both the default -1 (never saved) and 0 (saved after acceptance) fail this test, which
        // leaves diff at -1 so the prompt goes ahead.
        if(lastTime != null && lastTime > 0 ) {
            diff = new Date().getTime() - lastTime;
            // Integer division floors to whole hours: a decline 30 hours ago gives 30 and no
            // prompt, 168 h 59 min still gives 168 and no prompt, and 169 hours gives 169 and the
            // prompt is shown.
            diff = diff / 3600000;  // in  hours
        }

        DCNatives.dcLog("One Signal", "Prompting for Push last diallow was " + lastTime + " - diff in  hours is " + diff);

        // if we already have a diff and diff is between 0 and 1 week (168 hours) dont prompt again!
        if(diff >= 0 && diff <= 168) {
           DCNatives.dcLog("One Signal", "Not Prompting for Push!");
            return;
        }

        OneSignal.promptForPushNotifications(false,  new OneSignal.PromptForPushNotificationPermissionResponseHandler() {
            @Override
            public void response(boolean accepted) {
                if (accepted) {
                    DCNatives.dcLog("OneSignal", "Push allowed");
                    // Storing 0 clears the decline window, so a later process may prompt again.
                    DCNatives.savePushDisAllowTimestamp(0L);
                }
                else {
                    DCNatives.dcLog("OneSignal", "Push not allowed");
                    // Storing the decline time in milliseconds suppresses prompting for the next
                    // 168 hours.
                    DCNatives.savePushDisAllowTimestamp(new Date().getTime());
                }
            }
        });
    }

    public static void notify(String arguments)
    {
        DCNatives.dcLog("OneSignal", "notify: \"" + arguments + "\"");

        OSDeviceState device = OneSignal.getDeviceState();
        String userId = device.getUserId();
        boolean subscribed = device.isSubscribed();

        DCNatives.dcLog("OneSignal", "userid: " + userId + " is subscribed: " + subscribed);

        // only post notifications from a subscribed device
        if(!subscribed) {
            return;
        }

        try {
            // A malformed arguments string throws JSONException before anything is posted; the
            // result callbacks only log.
            OneSignal.postNotification(
                   new JSONObject(arguments),
                    new OneSignal.PostNotificationResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            DCNatives.dcLog("OneSignal", "postNotification Success: " + response);
                        }

                        @Override
                        public void onFailure(JSONObject response) {
                            DCNatives.dcLog("OneSignal", "postNotification Failure: " + response);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
            DCFirebase.logException(e);
        }
    }

    public static void sendTags(String tagJSON) {
        DCNatives.dcLog("OneSignal", "sendTags: \"" + tagJSON + "\"");
        // Key/Value pairs of data you would like to update
        try {
            OneSignal.sendTags(new JSONObject(tagJSON));
        } catch (JSONException e) {
            e.printStackTrace();
            DCFirebase.logException(e);
        }
    }

    public static String getTags()
    {
        DCNatives.dcLog("OneSignal", "getTags");

        // The one-element array lets the anonymous handler write a value back into this method's
        // local.
        final String[] result = new String[1];
        OneSignal.getTags(new OneSignal.OSGetTagsHandler() {
            @Override
            public void tagsAvailable(JSONObject tags) {
                DCNatives.dcLog("OneSignal", "received user defined tags: " + tags.toString());
                result[0] = tags.toString();
            }
        });

        return result[0];
    }

    public static void setExternalUserId(String id)
    {
        DCNatives.dcLog("OneSignal", "setExternalUserId: \"" + id + "\"");
        OneSignal.setExternalUserId(id);
    }

    public static void setExternalEmail(String mail)
    {
        DCNatives.dcLog("OneSignal", "setExternalEmail: \"" + mail + "\"");
        OneSignal.setEmail(mail);
    }
}
