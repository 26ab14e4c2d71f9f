/*
 * Drives DCOneSignal and reads its effects from the recorded state of the OneSignal and
 * Crashlytics classes on the test classpath (app id, shown notifications, tags, external ids,
 * logged exceptions) and from the calls the game received in Game.calls. Before each test the app
 * is launched, the once-a-process isPushRequested flag is cleared and init runs, so each test
 * starts as a fresh process with an initialised bridge. Tests grant the notification permission
 * themselves where they need it, which lets a test check behaviour both before and after the
 * grant.
 */
package com.galmemex.dconesignal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.galmemex.DCApplication;
import com.galmemex.dcfirebase.DCFirebase;
import com.galmemex.dcnative.DCNatives;
import com.galmemex.game.Game;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DCOneSignalTest {
    @Before
    public void start() throws Exception {
        Game.launch();
        // Game.newProcess finds isPushRequested by reflection and sets its AtomicBoolean back to
        // false, so the once-a-process prompt can run again.
        Game.newProcess(DCOneSignal.class, "isPushRequested");
        DCOneSignal.init("onesignal-app-id");
    }

    private static void permitNotifications() {
        shadowOf(DCApplication.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * The post body holds the English text under contents and names this device's player id as the
     * only recipient.
     */
    private static String toThisDevice(String text) {
        return "{\"contents\":{\"en\":\"" + text + "\"},\"include_player_ids\":[\"" + OneSignal.getDeviceState().getUserId() + "\"]}";
    }

    @Test
    public void initSetsTheAppId() {
        assertEquals("onesignal-app-id", OneSignal.appId);
    }

    @Test
    public void promptOnceAProcessAndNotWithinAWeekOfARefusal() throws Exception {
        // Without the notification permission, the prompt stores a refusal time, which is checked
        // to lie within the last minute.
        DCOneSignal.promptForPush();
        long refused = DCNatives.getPushDisAllowTimestamp();
        assertTrue(System.currentTimeMillis() - refused < 60000);

        permitNotifications();
        // Neither a second prompt in this process nor one in a new process within the week changes
        // the refusal time.
        DCOneSignal.promptForPush();
        Game.newProcess(DCOneSignal.class, "isPushRequested");
        DCOneSignal.promptForPush();
        assertEquals(refused, (long) DCNatives.getPushDisAllowTimestamp());

        // 169 hours is one hour past a week (168 hours), so the next process's prompt, now with
        // the permission granted, resets the time to 0.
        DCNatives.savePushDisAllowTimestamp(System.currentTimeMillis() - 169 * 3600000L);
        Game.newProcess(DCOneSignal.class, "isPushRequested");
        DCOneSignal.promptForPush();
        assertEquals(0L, (long) DCNatives.getPushDisAllowTimestamp());
    }

    @Test
    public void notificationToThisDeviceReachesTheGameIsShownAndOpens() throws JSONException {
        permitNotifications();
        DCOneSignal.notify(toThisDevice("Your energy is full"));
        OSNotification shown = OneSignal.shown.get(OneSignal.shown.size() - 1);
        JSONObject json = shown.toJSONObject();
        assertEquals("Your energy is full", json.getString("body"));
        // Game.launch in start cleared the calls, so exactly one NotificationReceived, carrying
        // the shown notification's JSON, must have reached the game.
        assertEquals("[NotificationReceived(" + json + ")]", Game.calls.toString());

        OneSignal.notificationTapped(shown);
        // Tapping stores that same JSON text as the notification to open.
        assertEquals(json.toString(), DCOneSignal.openNotification);
    }

    @Test
    public void nothingIsPostedFromAnUnsubscribedDeviceOrWithBadJson() {
        DCFirebase.init();
        // The list is cleared after DCFirebase.init, so only what the two notify calls send is
        // counted.
        Game.calls.clear();
        int shown = OneSignal.shown.size();
        // The permission is not granted yet, so nothing is shown.
        DCOneSignal.notify(toThisDevice("Come back"));
        permitNotifications();
        // The permission is granted, but the text is not JSON: nothing is shown, and the
        // JSONException is the last exception Crashlytics recorded.
        DCOneSignal.notify("{not json");
        assertEquals(shown, OneSignal.shown.size());
        List<Throwable> exceptions = FirebaseCrashlytics.getInstance().exceptions;
        assertTrue(exceptions.get(exceptions.size() - 1) instanceof JSONException);
        assertEquals("[]", Game.calls.toString());
    }

    @Test
    public void tagsAndExternalIds() throws JSONException {
        DCOneSignal.sendTags("{\"level\":\"12\"}");
        // Malformed tags are dropped, and the level tag sent before stays.
        DCOneSignal.sendTags("{broken");
        assertEquals("12", new JSONObject(DCOneSignal.getTags()).optString("level"));
        assertFalse(DCOneSignal.getTags().contains("broken"));

        DCOneSignal.setExternalUserId("player-7");
        DCOneSignal.setExternalEmail("ann@example.com");
        assertEquals("player-7", OneSignal.externalUserId);
        assertEquals("ann@example.com", OneSignal.email);
    }
}
