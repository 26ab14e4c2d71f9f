// Stand-in for the OneSignal SDK's received event: completing it with a notification shows that one.
package com.onesignal;

public class OSNotificationReceivedEvent {
    private final OSNotification notification;

    OSNotificationReceivedEvent(OSNotification notification) {
        this.notification = notification;
    }

    public OSNotification getNotification() {
        return notification;
    }

    public void complete(OSNotification toShow) {
        if (toShow != null) {
            OneSignal.shown.add(toShow);
        }
    }
}
