// Stand-in for the OneSignal SDK's device state: the user id and whether the device is subscribed.
package com.onesignal;

public class OSDeviceState {
    private final String userId;
    private final boolean subscribed;

    OSDeviceState(String userId, boolean subscribed) {
        this.userId = userId;
        this.subscribed = subscribed;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isSubscribed() {
        return subscribed;
    }
}
