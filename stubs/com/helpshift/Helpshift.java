// Stand-in for the Helpshift SDK: keeps the install config, push token, user, language and each
// screen's config. A Helpshift push is an unread message; opening the conversation reads them.
package com.helpshift;

import android.app.Activity;
import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class Helpshift {
    public static String appId;
    public static String domain;
    public static Map<String, Object> installConfig;
    public static String pushToken;
    public static Map<String, String> user;
    public static String language;
    /** The config each screen ("faqs", "conversation") was last opened with. */
    public static final Map<String, Map<String, Object>> screens = new HashMap<>();

    private static HelpshiftEventsListener eventsListener;
    private static int unread;

    public static void install(Application application, String platformId, String domainName, Map<String, Object> config)
            throws UnsupportedOSVersionException {
        appId = platformId;
        domain = domainName;
        installConfig = config;
    }

    public static void registerPushToken(String token) {
        pushToken = token;
    }

    public static void handlePush(Map<String, String> data) {
        unread++;
    }

    public static void setHelpshiftEventsListener(HelpshiftEventsListener listener) {
        eventsListener = listener;
    }

    /** Answers the listener with the unread count; a count not asked of the server comes from the cache. */
    public static void requestUnreadMessageCount(boolean remote) {
        if (eventsListener != null) {
            Map<String, Object> data = new HashMap<>();
            data.put("count", unread);
            data.put("fromCache", !remote);
            eventsListener.onEventOccurred("receivedUnreadMessageCount", data);
        }
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        screens.put("faqs", config);
    }

    public static void showConversation(Activity activity, Map<String, Object> config) {
        screens.put("conversation", config);
        unread = 0;
    }

    public static void login(Map<String, String> userData) {
        user = userData;
    }

    public static void logout() {
        user = null;
    }

    public static void setLanguage(String code) {
        language = code;
    }
}
