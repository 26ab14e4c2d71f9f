/*
 * Tests the Helpshift bridge and DCFirebaseMessagingService against what the Helpshift class
 * records in its static fields. Setup launches the game and creates the messaging service through
 * Robolectric. FCMUtil keeps the FCM token in default shared preferences, so init can register a
 * token that arrived before it ran. The service both saves new tokens and forwards pushes of
 * Helpshift origin. Unread counts reach the game as MessageReceived calls.
 */
package com.galmemex.dchelpshift;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.pm.ActivityInfo;

import com.galmemex.DCApplication;
import com.galmemex.game.Game;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.Helpshift;

import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DCHelpshiftTest {
    private DCFirebaseMessagingService service;

    @Before
    public void start() {
        Game.launch();
        service = Robolectric.buildService(DCFirebaseMessagingService.class).create().get();
    }

    @Test
    public void initInstallsRegistersTheSavedTokenAndListens() {
        FCMUtil.saveToken(DCApplication.getApplication(), "saved-token");
        // init installs with the app id and domain, in-app notifications, contact-us after FAQs,
        // sensor-landscape orientation, and the token saved before init.
        DCHelpshift.init("api-key", "game.helpshift.com", "game_platform_1");
        assertEquals("game_platform_1", Helpshift.appId);
        assertEquals("game.helpshift.com", Helpshift.domain);
        assertEquals(true, Helpshift.installConfig.get("enableInAppNotifications"));
        assertEquals("AFTER_VIEWING_FAQS", Helpshift.installConfig.get("enableContactUs"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, Helpshift.installConfig.get("screenOrientation"));
        assertEquals("saved-token", Helpshift.pushToken);

        Helpshift.handlePush(Collections.singletonMap("origin", "helpshift"));
        DCHelpshift.requestMessageCount();
        Helpshift.requestUnreadMessageCount(false);
        // After one Helpshift push, the game hears a single MessageReceived(1) across the bridge's
        // count request and the direct one.
        assertEquals("[MessageReceived(1)]", Game.calls.toString());
    }

    @Test
    public void screensCarryTagsAndMetaData() {
        DCHelpshift.SetTags("[\"vip\",\"android\"]");
        DCHelpshift.SetMetaData("{\"level\":12}");
        // The invalid tags and metadata are ignored, so the valid values set first stay in force
        // for both screens.
        DCHelpshift.SetTags("not json");
        DCHelpshift.SetMetaData("{broken");
        DCHelpshift.ShowFAQ();
        DCHelpshift.OpenConversation();
        for (Map<String, Object> config : Helpshift.screens.values()) {
            assertArrayEquals(new String[] {"vip", "android"}, (String[]) config.get("tags"));
            // Metadata values reach Helpshift as strings, so 12 becomes "12".
            assertEquals(Collections.singletonMap("level", "12"), config.get("customMetadata"));
            assertEquals(true, config.get("showConversationInfoScreen"));
            assertEquals(true, config.get("showSearchOnNewConversation"));
        }
        // Two screens were opened and exactly two configs are recorded, one of them under the key
        // faqs.
        assertEquals(2, Helpshift.screens.size());

        // Empty tags and metadata leave both keys out of the screen config instead of passing
        // empty values.
        DCHelpshift.SetTags("[]");
        DCHelpshift.SetMetaData("{}");
        DCHelpshift.ShowFAQ();
        assertFalse(Helpshift.screens.get("faqs").containsKey("tags"));
        assertFalse(Helpshift.screens.get("faqs").containsKey("customMetadata"));
    }

    @Test
    public void userAndLanguage() {
        DCHelpshift.Login("u1", "Ann", "ann@example.com");
        // Login passes the id, name and email as the user map, and Logout clears it.
        assertEquals(Map.of("userId", "u1", "userName", "Ann", "userEmail", "ann@example.com"), Helpshift.user);
        DCHelpshift.SetLanguage("de");
        assertEquals("de", Helpshift.language);
        DCHelpshift.Logout();
        assertNull(Helpshift.user);
    }

    @Test
    public void messagingServiceSavesTokensAndHandsOnHelpshiftPushes() {
        service.onNewToken("fresh-token");
        // onNewToken both saves the token through FCMUtil and registers it with Helpshift.
        assertEquals("fresh-token", FCMUtil.getToken(service));
        assertEquals("fresh-token", Helpshift.pushToken);

        DCHelpshift.init("api-key", "game.helpshift.com", "game_platform_1");
        DCHelpshift.OpenConversation();
        // Of the three messages, only the one with origin helpshift is handed to Helpshift; the
        // other origin and the empty message are not, so the count is 1.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("origin", "helpshift")));
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("origin", "other")));
        service.onMessageReceived(new RemoteMessage(Collections.emptyMap()));
        DCHelpshift.requestMessageCount();
        assertEquals("[MessageReceived(1)]", Game.calls.toString());
    }
}
