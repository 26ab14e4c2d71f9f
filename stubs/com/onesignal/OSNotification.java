// Stand-in for the OneSignal SDK's notification: what was posted, with its id.
package com.onesignal;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class OSNotification {
    private final JSONObject payload;
    private final String notificationId;

    OSNotification(JSONObject payload, String notificationId) {
        this.payload = payload;
        this.notificationId = notificationId;
    }

    public String getNotificationId() {
        return notificationId;
    }

    /**
     * Only these four fields are given, far fewer than the SDK's toJSONObject.
     */
    public JSONObject toJSONObject() {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("notificationId", notificationId);
        json.put("title", optEnglish("headings"));
        json.put("body", optEnglish("contents"));
        json.put("additionalData", payload.optJSONObject("data"));
        return new JSONObject(json);
    }

    private String optEnglish(String field) {
        JSONObject texts = payload.optJSONObject(field);
        return texts == null ? null : texts.optString("en", null);
    }

    /**
     * Returns a plain OSNotification, not the SDK's OSMutableNotification.
     */
    public OSNotification mutableCopy() {
        return new OSNotification(payload, notificationId);
    }
}
