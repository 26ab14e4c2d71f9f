// Stand-in for the OneSignal 4 SDK on this device. The prompt answers from the app's
// POST_NOTIFICATIONS grant; the device gets a user id once the app id is set and is subscribed
// while notifications are permitted. A notification posted to this device's id goes through the
// class named by the manifest's com.onesignal.NotificationServiceExtension meta-data, then is
// shown; opening a shown one (the user's tap, a test's own call) reaches the opened handler.
package com.onesignal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignal {
    public interface OSNotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenedResult result);
    }

    public interface OSRemoteNotificationReceivedHandler {
        void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent);
    }

    public interface PromptForPushNotificationPermissionResponseHandler {
        void response(boolean accepted);
    }

    public interface PostNotificationResponseHandler {
        void onSuccess(JSONObject response);
        void onFailure(JSONObject response);
    }

    public interface OSGetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    private static Context appContext;
    private static String userId;
    private static OSNotificationOpenedHandler openedHandler;
    private static final JSONObject tags = new JSONObject();
    public static String appId;
    public static String externalUserId;
    public static String email;
    public static final List<OSNotification> shown = new ArrayList<>();

    public static void initWithContext(Context context) {
        appContext = context;
    }

    /**
     * The user id is a random UUID made at once on the first call; the real SDK gets it from
     * OneSignal's server after registering.
     */
    public static void setAppId(String id) {
        appId = id;
        if (userId == null) {
            userId = UUID.randomUUID().toString();
        }
    }

    public static void setNotificationOpenedHandler(OSNotificationOpenedHandler handler) {
        openedHandler = handler;
    }

    /**
     * Ignored here, unlike the real SDK.
     */
    public static void unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
    }

    private static boolean permitted() {
        return appContext.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * No dialog is shown and fallbackToSettings is ignored; the answer is the current grant.
     */
    public static void promptForPushNotifications(boolean fallbackToSettings, PromptForPushNotificationPermissionResponseHandler handler) {
        handler.response(permitted());
    }

    public static OSDeviceState getDeviceState() {
        return new OSDeviceState(userId, userId != null && permitted());
    }

    /**
     * Nothing goes over the network: this succeeds only when this device is subscribed and its id
     * is among include_player_ids, and other recipients are not reached.
     */
    public static void postNotification(JSONObject json, PostNotificationResponseHandler handler) {
        if (!getDeviceState().isSubscribed() || !String.valueOf(json.optJSONArray("include_player_ids")).contains('"' + userId + '"')) {
            handler.onFailure(new JSONObject(Collections.singletonMap("error", "no subscribed device among the recipients")));
            return;
        }
        OSNotification notification = new OSNotification(json, UUID.randomUUID().toString());
        OSNotificationReceivedEvent event = new OSNotificationReceivedEvent(notification);
        try {
            Bundle metaData = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String extension = metaData == null ? null : metaData.getString("com.onesignal.NotificationServiceExtension");
            if (extension == null) {
                event.complete(notification);
            } else {
                ((OSRemoteNotificationReceivedHandler) Class.forName(extension).getDeclaredConstructor().newInstance())
                        .remoteNotificationReceived(appContext, event);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        handler.onSuccess(new JSONObject(Collections.singletonMap("id", notification.getNotificationId())));
    }

    /** The user's tap on a shown notification. */
    public static void notificationTapped(OSNotification notification) {
        if (openedHandler != null) {
            openedHandler.notificationOpened(new OSNotificationOpenedResult(notification));
        }
    }

    public static void sendTags(JSONObject keyValues) {
        try {
            for (Iterator<String> keys = keyValues.keys(); keys.hasNext(); ) {
                String key = keys.next();
                tags.put(key, keyValues.getString(key));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void getTags(OSGetTagsHandler handler) {
        handler.tagsAvailable(tags);
    }

    public static void setExternalUserId(String id) {
        externalUserId = id;
    }

    public static void setEmail(String address) {
        email = address;
    }
}
