/*
 * Tests DCMediation's ad flow, driven by remote-config values, for the AdMob and AppLovin paths.
 * start() resets the named DCMediation statics as for a fresh process, loads the given pairs into
 * FirebaseRemoteConfig and runs DCFirebase.init. Consent is then requested and the main looper
 * drained with Game.idle so that loads complete. heard() reads what reached the game and shortens
 * each PaidEvent to its ad unit, which keeps expected sequences readable. Ad types are numbered 1
 * interstitial, 2 rewarded and 3 app open, as the config keys and shown units prove. Other tests
 * read private state by reflection or drive DCMediationAdmob and DCMediationRotationManager
 * directly.
 */
package com.galmemex.dcadmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;

import androidx.preference.PreferenceManager;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.galmemex.dcfirebase.DCFirebase;
import com.galmemex.dcnative.DCNatives;
import com.galmemex.game.Game;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.singular.sdk.Singular;
import com.unity3d.ads.metadata.MetaData;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.prebid.mobile.api.mediation.MediationInterstitialAdUnit;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DCMediationTest {
    /**
     * Flat key/value pairs whose unit lists are comma separated, so the interstitial type has two
     * units, i1 then i2; APPLOVIN also sets rewardedAdTimeout to 1.
     */
    private static final String[] ADMOB = {"interstitial_admob_android", "i1,i2", "rewarded_admob_android", "r1",
            "appopen_admob_android", "o1"};
    private static final String[] APPLOVIN = {"interstitial_applovin_android", "a1", "rewarded_applovin_android", "ar1,ar2",
            "rewardedAdTimeout", "1"};

    /** A new app process whose remote config holds these keys and values, then those units. */
    private static void start(String[] units, String... config) throws Exception {
        Game.launch();
        // Resets these DCMediation fields so the test starts as a new app process would.
        Game.newProcess(DCMediation.class, "isMobileAdsInitializeCalled", "isConsentRequested", "mediationInterface",
                "lastAdShown");
        FirebaseRemoteConfig.serverValues.clear();
        List<String> all = new ArrayList<>(Arrays.asList(config));
        // Unit pairs are put after the config pairs, so a unit value wins if a key appears in
        // both.
        all.addAll(Arrays.asList(units));
        // Steps by two over key, value pairs; an odd count would make get(i + 1) throw on the last
        // key.
        for (int i = 0; i < all.size(); i += 2) {
            FirebaseRemoteConfig.serverValues.put(all.get(i), all.get(i + 1));
        }
        DCFirebase.init();
        // Drops the calls caused by DCFirebase.init, so the first heard() starts with the ad
        // events.
        Game.calls.clear();
    }

    private static JSONObject paid(String call) throws JSONException {
        // Strips the "PaidEvent(" prefix and the closing parenthesis, leaving the JSON payload.
        return new JSONObject(call.substring("PaidEvent(".length(), call.length() - 1));
    }

    /** What reached the game, a paid event shown by its unit. */
    private static String heard() throws JSONException {
        List<String> calls = new ArrayList<>();
        for (String call : Game.calls) {
            // Turns PaidEvent({..."adunitid":"o1"...}) into PaidEvent(o1). Clearing afterwards
            // makes each heard() cover only calls made since the previous one.
            calls.add(call.startsWith("PaidEvent(") ? "PaidEvent(" + paid(call).getString("adunitid") + ")" : call);
        }
        Game.calls.clear();
        return calls.toString();
    }

    /**
     * Draining the looper after show lets the opened, paid, reward, closed and reload callbacks
     * all reach the game before the next assertion.
     */
    private static void show(int type) {
        DCMediation.show(type);
        Game.idle();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(String name) throws ReflectiveOperationException {
        Field field = DCMediation.class.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(null);
    }

    @Test
    public void admobLoadsFromRemoteConfigAndShowsEachType() throws Exception {
        start(ADMOB);
        DCMediation.requestConsent(false);
        Game.idle();
        // Each of the three types loads once, in type order.
        assertEquals("[Loaded(1), Loaded(2), Loaded(3)]", heard());

        show(3);
        // Index 1, because the call at index 0 is Opened(3).
        JSONObject paid = paid(Game.calls.get(1));
        assertEquals(1500, paid.getLong("valuemicros"));
        assertEquals("USD", paid.getString("currency"));
        assertEquals(1, paid.getInt("precision"));
        assertEquals("com.google.ads.mediation.admob.AdMobAdapter", paid.getString("network"));
        assertEquals("AdMob", Singular.adRevenues.get(Singular.adRevenues.size() - 1).adPlatform);
        show(2);
        show(1);
        show(3);
        // After each close the same type loads again, and the interstitial shows i1, the first
        // unit in its list.
        assertEquals("[Opened(3), PaidEvent(o1), Closed(3), Loaded(3), Opened(2), PaidEvent(r1), EarnedReward(2), Closed(2), "
                + "Loaded(2), Opened(1), PaidEvent(i1), Closed(1), Loaded(1)]", heard());
    }

    @Test
    public void applovinLoadsAndShows() throws Exception {
        start(APPLOVIN, "adMediation", "applovin");
        DCMediation.requestConsent(false);
        Game.idle();
        show(1);
        show(2);
        assertEquals("[Loaded(1), Loaded(2), Opened(1), PaidEvent(a1), Closed(1), Loaded(1), Opened(2), PaidEvent(ar1), "
                + "EarnedReward(2), Closed(2), Loaded(2)]", heard());
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(null).events;
        // The AppLovin rewarded impression is also logged to Firebase as ad_impression, named by
        // the unit shown, ar1.
        assertEquals("ad_impression", events.get(events.size() - 1).first);
        assertEquals("ar1", events.get(events.size() - 1).second.getString("ad_unit_name"));
        assertEquals("appLovin", Singular.adRevenues.get(Singular.adRevenues.size() - 1).adPlatform);
    }

    @Test
    public void unknownNetworkStartsNoAds() throws Exception {
        // With adMediation set to unity nothing loads or shows, so the game hears nothing.
        start(ADMOB, "adMediation", "unity");
        DCMediation.requestConsent(false);
        Game.idle();
        show(1);
        assertEquals("[]", heard());
    }

    @Test
    public void consentFormsRunFirstAndARefusedPurposeForcesApplovin() throws Exception {
        // With gatherConsent set to 1, consent forms run before loading, and with these answers
        // the AppLovin interstitial a1 is shown instead of the AdMob units.
        start(ADMOB, "gatherConsent", "1", "interstitial_applovin_android", "a1");
        UserMessagingPlatform.userAnswers("1101");
        DCMediation.init();
        DCMediation.requestConsent(false);
        Game.idle();
        show(1);
        assertEquals("[Loaded(1), Opened(1), PaidEvent(a1), Closed(1), Loaded(1)]", heard());

        // A second requestConsent(false) shows no further form, while requestConsent(true) shows
        // the privacy options form.
        int forms = UserMessagingPlatform.formsShown.size();
        DCMediation.requestConsent(false);
        assertEquals(forms, UserMessagingPlatform.formsShown.size());
        DCMediation.requestConsent(true);
        assertEquals("privacyOptions", UserMessagingPlatform.formsShown.get(forms));
    }

    @Test
    public void initStartsAdsWhenConsentIsPresentAtAppStart() throws Exception {
        start(ADMOB, "interstitial_applovin_android", "a1");
        // Only init is called here, with no requestConsent, and draining the looper is enough for
        // loading to begin.
        DCMediation.init();
        Game.idle();
        assertTrue(heard().startsWith("[Loaded(1)"));
    }

    @Test
    public void failedLoadReportsAndRetriesWithTheNextUnit() throws Exception {
        start(ADMOB);
        // The first interstitial load fails: the game hears Failed(1), the retry uses the next
        // unit, and so the ad shown is i2.
        MobileAds.noFill(1);
        DCMediation.requestConsent(false);
        Game.idle();
        show(1);
        assertEquals("[Failed(1), Loaded(2), Loaded(3), Loaded(1), Opened(1), PaidEvent(i2), Closed(1), Loaded(1)]", heard());
    }

    @Test
    public void showingAnAdmobAdThatIsNotReadyLoadsOne() throws Exception {
        start(ADMOB);
        List<String> events = new ArrayList<>();
        DCMediationAdmob admob = new DCMediationAdmob();
        // Drives DCMediationAdmob directly, with a dynamic proxy callback that records the name of
        // each invoked method.
        admob.init((DCMediationCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DCMediationCallback.class}, (proxy, method, args) -> events.add(method.getName())));
        // Showing type 1 before anything has loaded opens nothing and starts a load, so only
        // adInitDone and adLoaded are recorded.
        admob.show(1);
        Game.idle();
        assertEquals("[adInitDone, adLoaded]", events.toString());
    }

    @Test
    public void anAdmobAdShownFromItsLoadedCallbackShows() throws Exception {
        start(ADMOB);
        List<String> events = new ArrayList<>();
        DCMediationAdmob admob = new DCMediationAdmob();
        admob.init((DCMediationCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {DCMediationCallback.class}, (proxy, method, args) -> {
                    // Appends an Integer first argument to the name, so adLoaded with 2 becomes
                    // adLoaded2; other callbacks keep just the name.
                    String event = method.getName() + (args != null && args[0] instanceof Integer ? args[0] : "");
                    events.add(event);
                    if (event.equals("adInitDone")) {
                        admob.load(1);
                        admob.load(2);
                        admob.load(3);
                    } else if (event.startsWith("adLoaded") && events.indexOf(event) == events.size() - 1) {
                        admob.show((Integer) args[0]);
                    }
                    return null;
                }));
        Game.idle();
        // Each show started from inside its loaded callback completes, in load order 1, 2, 3.
        assertEquals("[adInitDone, adLoaded1, adLoaded2, adLoaded3, adOpened1, adPaidEvent, adClosed1, adOpened2, adPaidEvent, "
                + "adEarnedReward2, adClosed2, adOpened3, adPaidEvent, adClosed3]", events.toString());
    }

    @Test
    public void rotationRules() {
        Game.launch();
        // Remote config for network x holds three interstitial units, two rewarded units and a
        // timeout that is not a number.
        DCNatives.saveRemoteConfig("{\"interstitial_x_android\":\"a,b,c\",\"rewarded_x_android\":\"r1,r2\",\"rewardedAdTimeout\":\"no\"}");
        DCMediationRotationManager rotation = new DCMediationRotationManager();
        rotation.fetchIDs("x");
        // The pointer wraps: after one step type 1 gives b, and after three steps it is back at a,
        // since index 3 mod 3 is 0.
        rotation.increasePointer(1);
        assertEquals("b", rotation.getUnit(1L));
        rotation.increasePointer(1);
        rotation.increasePointer(1);
        assertEquals("a", rotation.getUnit(1L));
        rotation.increasePointer(1);
        // getUnit reads adIds at call time, so the replaced one-element list yields z.
        rotation.adIds.put(1L, Arrays.asList("z"));
        assertEquals("z", rotation.getUnit(1L));
        rotation.increasePointer(3);
        // Type 3 has no units for x, so getUnit gives null.
        assertNull(rotation.getUnit(3L));

        // The non-numeric "no" yields a 20 timeout. Each doubleTimeout doubles it, from 20 to 40
        // to 80, and resetTimeout returns it to 20.
        assertEquals(20L, (long) rotation.getRewardedAdTimeout());
        rotation.doubleTimeout();
        rotation.doubleTimeout();
        assertEquals(80L, (long) rotation.getRewardedAdTimeout());
        rotation.resetTimeout();
        assertEquals(20L, (long) rotation.getRewardedAdTimeout());

        DCNatives.saveRemoteConfig("{\"rewarded_x_android\":\"r1\",\"rewardedAdTimeout\":\"30\"}");
        rotation.fetchIDs("x");
        // With a single rewarded unit the timeout is -1, although the config says 30.
        assertEquals(-1L, (long) rotation.getRewardedAdTimeout());
    }

    @Test
    public void applovinRewardedTimeoutReportsOneFailure() throws Exception {
        start(new String[] {"rewarded_applovin_android", "ar1,ar2", "rewardedAdTimeout", "1"}, "adMediation", "applovin");
        DCMediation.requestConsent(false);
        // Runs one main-looper task so the load starts, then polls for up to ten seconds of real
        // time until the timeout reports.
        shadowOf(Looper.getMainLooper()).runOneTask();
        for (int waited = 0; Game.calls.isEmpty() && waited < 10000; waited += 10) {
            Thread.sleep(10);
        }
        // The timeout reports Failed(2) once, and draining the looper afterwards completes the
        // load.
        assertEquals("[Failed(2)]", heard());
        Game.idle();
        assertEquals("[Loaded(2)]", heard());
    }

    @Test
    public void staleRequestsAndLoadsAreRenewed() throws Exception {
        start(ADMOB);
        DCMediation.requestConsent(false);
        Game.idle();
        Timer timer = field("timer");
        CountDownLatch firstCheckDone = new CountDownLatch(1);
        // Timer runs its tasks on one thread, so once this zero-delay task runs, any task already
        // due has finished; cancelling then stops later checks from firing during the test.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                firstCheckDone.countDown();
            }
        }, 0);
        firstCheckDone.await();
        timer.cancel();
        heard();
        Map<Long, Date> loads = field("loadTimestamps");
        Map<Long, Date> requests = field("requestTimestamps");
        // Makes type 1's load and request 80 minutes old, and gives type 3 an 11-minute-old
        // request with no load. Before the rewarded show, the interstitial is reported as
        // Failed(1) and reloaded, and the app open loads.
        Date eightyMinutesAgo = new Date(System.currentTimeMillis() - 80 * 60 * 1000);
        loads.put(1L, eightyMinutesAgo);
        requests.put(1L, eightyMinutesAgo);
        loads.remove(3L);
        requests.put(3L, new Date(System.currentTimeMillis() - 11 * 60 * 1000));
        show(2);
        assertEquals("[Failed(1), Loaded(1), Loaded(3), Opened(2), PaidEvent(r1), EarnedReward(2), Closed(2), Loaded(2)]", heard());
    }

    @Test
    public void userConsentReachesTheNetworksOnlyWhenNotGathered() throws Exception {
        start(new String[0]);
        // Without gatherConsent, the flag reaches AppLovin, Inneractive, InMobi (gdpr "1") and
        // both Unity metadata keys.
        DCMediation.setHasUserConsent(true);
        assertTrue(AppLovinPrivacySettings.hasUserConsent);
        assertTrue(InneractiveAdManager.gdprConsent);
        assertEquals("", InneractiveAdManager.gdprConsentString);
        assertEquals("1", InMobiConsent.consent.getString("gdpr"));
        assertEquals(true, MetaData.committed.get("gdpr.consent"));
        assertEquals(true, MetaData.committed.get("privacy.consent"));

        InMobiConsent.consent = null;
        MetaData.committed.clear();
        // A refusal is passed on to AppLovin and Inneractive, while InMobi and Unity receive
        // nothing.
        DCMediation.setHasUserConsent(false);
        assertFalse(AppLovinPrivacySettings.hasUserConsent);
        assertFalse(InneractiveAdManager.gdprConsent);
        assertNull(InMobiConsent.consent);
        assertTrue(MetaData.committed.isEmpty());
        // Once an IABTCF_TCString is saved in the activity's default preferences, Inneractive
        // receives it as its consent string.
        PreferenceManager.getDefaultSharedPreferences(field("m_activity")).edit().putString("IABTCF_TCString", "CPtc").commit();
        DCMediation.setHasUserConsent(false);
        assertEquals("CPtc", InneractiveAdManager.gdprConsentString);

        start(new String[0], "gatherConsent", "1");
        // With gatherConsent set to 1, the explicit flag is not passed on, so AppLovin stays
        // false.
        DCMediation.setHasUserConsent(true);
        assertFalse(AppLovinPrivacySettings.hasUserConsent);
    }

    @Test
    public void prebidFetchesDemandOnlyWhenEnabled() {
        int fetches = MediationInterstitialAdUnit.fetches;
        List<String> ran = new ArrayList<>();
        // A disabled fetcher does not fetch but still runs its completion callback; an enabled
        // fetcher fetches once and runs its callback too.
        new PrebidAdFetcher(false).fetchAd(Game.launch(), new Bundle(), () -> ran.add("disabled"));
        assertEquals(fetches, MediationInterstitialAdUnit.fetches);
        new PrebidAdFetcher(true).fetchAd(Game.launch(), new Bundle(), () -> ran.add("enabled"));
        assertEquals(fetches + 1, MediationInterstitialAdUnit.fetches);
        assertEquals("[disabled, enabled]", ran.toString());
    }
}
