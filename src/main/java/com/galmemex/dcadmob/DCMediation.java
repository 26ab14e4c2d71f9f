/*
 * Coordinates interstitial, rewarded and app-open ads for native code: it resolves user consent,
 * picks AdMob or AppLovin as the network, hands loading and showing to a DCMediationInterface, and
 * reports each ad event back through native methods. Control runs from init or requestConsent to
 * initAds once consent allows ads, then to the adInitDone callback, which loads all three types
 * and starts a five-minute watchdog timer. Request and load times per type sit in shared static
 * maps, so checkAds can re-request loads that never completed and replace ads that have grown
 * stale. All state is static and tied to the activity taken from DCApplication when the class
 * loads.
 */
package com.galmemex.dcadmob;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.galmemex.DCApplication;
import com.galmemex.dcnative.DCNatives;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.unity3d.ads.metadata.MetaData;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class DCMediation {
    public final static int TYPE_INTERSTITIAL = 1;
    public final static int TYPE_REWARDED = 2;
    public final static int TYPE_APPOPEN = 3;

    private final static Activity m_activity = (Activity) DCApplication.getContext();
    /**
     * Set by the first initAds call, so later consent callbacks or calls do not build a second
     * mediation interface or timer.
     */
    private final static AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    /**
     * Lets requestConsent show the first-run form only once; calls with open set go past it.
     */
    private static final AtomicBoolean isConsentRequested = new AtomicBoolean(false);

    private static DCMediationInterface mediationInterface;

    private static ConsentInformation m_consentInformation;
    /**
     * Time of the most recent open or close of any ad; show uses it to keep app-open ads at least
     * 20 seconds from the previous ad.
     */
    private static Date lastAdShown = null;

    /**
     * Replaced in initAds by the adMediation config value, or forced to applovin when consent is
     * partial; the callbacks compare against it to decide when to reload.
     */
    private static String network = "admob";

    private static Timer timer;

    /**
     * Keyed by ad type as a Long and touched both from the timer thread and from show and the
     * callbacks, hence the synchronized wrappers.
     */
    private static Map<Long, Date> loadTimestamps = Collections.synchronizedMap(new HashMap<>());
    private static Map<Long, Date> requestTimestamps = Collections.synchronizedMap(new HashMap<>());


    /**
     * Stamps the request time before delegating, so checkAds can measure how long a request has
     * been pending; needs mediationInterface, which only initAds sets.
     */
    private static void load(int type) {
        requestTimestamps.put(Long.valueOf(type), new Date());
        mediationInterface.load(type);
    }

    private static native void Failed(int type);

    private static void checkAllAds() {
        checkAds(TYPE_INTERSTITIAL);
        checkAds(TYPE_REWARDED);
        checkAds(TYPE_APPOPEN);
    }

    private static void checkAds(int type) {
        Date loadTime = loadTimestamps.get(Long.valueOf(type));
        Date requestTime = requestTimestamps.get(Long.valueOf(type));

        // Ages are in seconds, or -1 when that type was never loaded or requested.
        Long loadAgo = -1L;
        Long requestAgo = -1L;

        if (loadTime != null) {
            loadAgo = DCNatives.secondsDiff(loadTime);
        }
        if (requestTime != null) {
            requestAgo = DCNatives.secondsDiff(requestTime);
        }

        DCNatives.dcLog("DCMediation", "Ad Type " + type + " load ago is " + loadAgo + " req ago is " + requestAgo);

        // if the request is more than 10 minutes old and no ad has loaded since, load again.
        if (requestAgo > (10 * 60) && ((loadAgo > requestAgo) || loadAgo < 0)) {
            // loadAgo above requestAgo means the last load predates the latest request; for
            // example requestAgo 700 with loadAgo -1 or 900 resets the type and requests again.
            DCNatives.dcLog("DCMediation", "Ad Type " + type + " Requested more than 10 minutes ago, checking again");
            mediationInterface.reset(type);
            load(type);
        }

        // if load timestamp is more than 75 minutes old, nullify and load again
        if (loadAgo > (60 * 75) && requestAgo >= loadAgo) {
            // Reached only when no request came after the load, for example a load 4800 s old
            // whose request is 4810 s old; any newer request makes requestAgo smaller and skips
            // it. The two branches cannot both fire, since the first needs loadAgo above
            // requestAgo or negative. The stale ad is reported to native code as failed before
            // reloading.
            DCNatives.dcLog("DCMediation", "Ad Type " + type + " Loaded more than 75 minutes ago, setting invalid and requesting again");
            Failed(type);
            mediationInterface.reset(type);
            load(type);
        }
    }

    /**
     * Null or empty input counts as all ones, so a missing string is not treated as refusal;
     * "1111" gives true, "1101" gives false. In the TCF purpose-consents string each character
     * stands for one purpose, so any other character means a purpose was not consented.
     */
    public static boolean containsOnlyOnes(String string) {
        if (string == null || string.isEmpty()) {
            return true;
        }

        for (int i = 0; i < string.length(); i++) {
            if (string.charAt(i) != '1') {
                return false;
            }
        }
        return true;
    }

    // Nullable consent string
    private static void initAds(String consentString) {
        // getAndSet flips the flag before any work, so racing consent callbacks cannot both pass;
        // the flag stays set even if the network below is unsupported.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            DCNatives.dcLog("DCMediation", "Mobile Ads already initialized");
            return;
        }

        network = DCNatives.getStringConfigValue("adMediation");
        if (network == null) {
            network = "admob";
        }

        DCNatives.dcLog("DCMediation", "init with configured network " + network + " and consent " + consentString);

        // Built before the network is chosen and kept in the static cb field; it is the only route
        // by which the network implementation reports back.
        cb = new DCMediationCallback() {
            @Override
            public void adInitDone() {
                DCNatives.dcLog("DCMediation", "adInitDone");

                load(TYPE_INTERSTITIAL);
                load(TYPE_REWARDED);
                load(TYPE_APPOPEN);

                if (timer != null) {
                    timer.cancel();
                }
                // Cancelling any earlier timer keeps a single watchdog, which fires at once and
                // then every 300000 ms (five minutes) on the Timer's own thread.
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        checkAllAds();
                    }
                }, 0, 300000);
            }

            @Override
            public void adLoaded(int type) {
                DCNatives.dcLog("DCMediation", "adLoaded " + type);

                // A successful load rewinds this type's rotation pointer, while adFailed advances
                // it before retrying, so repeated failures move onward through the rotation.
                mediationInterface.rotationManager().resetPointer(Long.valueOf(type));
                Loaded(type);

                loadTimestamps.put(Long.valueOf(type), new Date());
            }

            @Override
            public void adOpened(int type) {
                DCNatives.dcLog("DCMediation", "adOpened " + type);
                Opened(type);
                // Non-AppLovin networks start the next load as soon as an ad opens; AppLovin waits
                // for adClosed instead.
                if (!network.equals("applovin")) {
                    load(type);
                }
                lastAdShown = new Date();
            }

            @Override
            public void adClosed(int type) {
                DCNatives.dcLog("DCMediation", "adClosed " + type);
                Closed(type);
                lastAdShown = new Date();
                if (network.equals("applovin")) {
                    load(type);
                }
            }

            @Override
            public void adFailed(int type) {
                DCNatives.dcLog("DCMediation", "adFailed " + type);
                mediationInterface.rotationManager().increasePointer(Long.valueOf(type));
                Failed(type);
                // Retries right away after telling native code the load failed.
                load(type);
            }

            @Override
            public void adEarnedReward(int type) {
                DCNatives.dcLog("DCMediation", "adEarnedReward " + type);
                EarnedReward(type);
            }

            @Override
            public void adPaidEvent(String s) {
                DCNatives.dcLog("DCMediation", "adPaidEvent " + s);
                PaidEvent(s);
            }
        };

        // A null string, which checkConsentStatus returns before init, skips this; any refused
        // purpose switches to AppLovin whatever network is configured.
        if (consentString != null && !containsOnlyOnes(consentString)) {
            DCNatives.dcLog("DCMediation", "No Consent, Forcing applovin for consent string " + consentString);
            network = "applovin";
        }

        if (network.equals("admob")) {
            mediationInterface = new DCMediationAdmob();
        } else if (network.equals("applovin")) {
            mediationInterface = new DCMediationApplovin();
        } else {
            // Any other value leaves mediationInterface unset, so show logs and returns and no ads
            // load.
            DCNatives.dcLog("DCMediation", "Unknown/unsupported ad network: " + network);
            return;
        }

        mediationInterface.init(cb);
    }

    private static DCMediationCallback cb;

    private static native void Closed(int type);

    private static native void Opened(int type);

    private static native void Loaded(int type);

    private static native void EarnedReward(int type);

    private static native void PaidEvent(String type);

    public static void init() {
        AppLovinSdk.initializeSdk(m_activity);

        // Set tag for under age of consent. false means users are not under age
        // of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
        m_consentInformation = UserMessagingPlatform.getConsentInformation(m_activity);
        // The update runs asynchronously and its success handler only logs the refreshed string;
        // ads start through requestConsent's form callback or the synchronous check below.
        m_consentInformation.requestConsentInfoUpdate(m_activity, params, () -> {
            DCNatives.dcLog("DCMediation", "CONSENT: Consent Information updated successfully!");
            checkConsentStatus();
        }, (FormError formError) -> {
            DCNatives.dcLog("DCMediation", "CONSENT: Consent Status Error " + String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
        });
        // Called at app open, consent information is usually already present
        String consentString = checkConsentStatus();
        // canRequestAds reflects consent stored in an earlier session, so returning users get ads
        // without waiting for the update; the guard in initAds absorbs any later repeat.
        if (m_consentInformation.canRequestAds()) {
            DCNatives.dcLog("DCMediation", "CONSENT: Consent Information present at App Start!");
            initAds(consentString);
        }

        DCNatives.dcLog("DCMediation", "get privacy options requirement status: " + (m_consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED));
    }

    public static void show(int type) {
        // The stale-ad checks run on every show request as well as on the timer.
        checkAllAds();

        DCNatives.dcLog("DCMediation", "show of ad type: " + type);
        if (mediationInterface == null) {
            DCNatives.dcLog("DCMediation", "mediationInterface not setup!");
            return;
        }
        // App-open ads are skipped within 20 seconds of any ad opening or closing, so one does not
        // appear right after another ad.
        if (type == TYPE_APPOPEN && DCNatives.secondsDiff(lastAdShown) < 20) {
            DCNatives.dcLog("DCMediation", "Not showing app open, last ad too close!!!");
            return;
        }

        mediationInterface.show(type);
    }


    public static String checkConsentStatus() {
        // Null until init has fetched consent information, which initAds treats as no restriction;
        // otherwise the stored TCF purpose-consents string, or "" when none is stored.
        if (m_consentInformation != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(m_activity);
            String consentString = prefs.getString("IABTCF_PurposeConsents", "");
            DCNatives.dcLog("DCMediation", "CONSENT: Consent Status found it is \"" + consentString + "\"");
            return consentString;
        } else {
            return null;
        }
    }

    public static void setHasUserConsent(boolean consent) {
        // Acts only when the in-app consent flow is disabled; with that flow on, this call does
        // nothing.
        if (!DCNatives.gatherConsentEnabled()) {
            DCNatives.dcLog("DCMediation", "setHasUserConsent to: " + consent);
            AppLovinPrivacySettings.setHasUserConsent(consent, m_activity);
            InneractiveAdManager.setGdprConsent(consent);
            // The IAB TCF string a consent tool stored, or "" when there is none.
            InneractiveAdManager.setGdprConsentString(PreferenceManager.getDefaultSharedPreferences(m_activity).getString("IABTCF_TCString", ""));
            // A refusal still reaches AppLovin and the Inneractive manager above, but the InMobi
            // and Unity flags are only ever set to true here, never cleared.
            if (consent) {
                final JSONObject consentObject = new JSONObject();
                try {
                    consentObject.put("gdpr_consent_available", true);
                    consentObject.put("gdpr", "1");
                } catch (JSONException e) {
                    DCNatives.dcLog("JSON Error at inMobi Consent");
                }
                InMobiConsent.updateGDPRConsent(consentObject);

                MetaData gdprMetaData = new MetaData(m_activity);
                gdprMetaData.set("gdpr.consent", true);
                gdprMetaData.commit();

                MetaData privacyMetaData = new MetaData(m_activity);
                privacyMetaData.set("privacy.consent", true);
                privacyMetaData.commit();
            }
        }
    }

    public static void requestConsent(boolean open) {
        // open forces the privacy options form each time; without it only the first call gets past
        // here.
        if (isConsentRequested.getAndSet(true) && !open) {
            DCNatives.dcLog("DCMediation", "Consent already requested");
            return;
        }

        if (DCNatives.gatherConsentEnabled()) {
            m_activity.runOnUiThread(new Runnable() {
                public void run() {

                    if (open) {
                        UserMessagingPlatform.showPrivacyOptionsForm(m_activity, formError -> {
                            if (formError != null) {
                                DCNatives.dcLog("DCMediation", "CONSENT: Consent Form error " + String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                            }
                            // Consent has been gathered
                            String consentString = checkConsentStatus();
                            // The options form may have just granted consent, so this can be the
                            // first initAds call.
                            if (m_consentInformation.canRequestAds()) {
                                DCNatives.dcLog("DCMediation", "Consent can request ads, initializing sdks");
                                initAds(consentString);
                            }
                        });
                    } else {
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(m_activity, formError -> {
                            if (formError != null) {
                                DCNatives.dcLog("DCMediation", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
                            }
                            String consentString = checkConsentStatus();
                            if (m_consentInformation.canRequestAds()) {
                                DCNatives.dcLog("DCMediation", "Consent can request ads, initializing sdks");
                                initAds(consentString);

                            }
                            DCNatives.dcLog("DCMediation", "get privacy options requirement status: " + (m_consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED));
                        });
                    }
                }
            });
        } else {
            DCNatives.dcLog("DCMediation", "CONSENT: not gathering consent, initializing ads right away");
            // "1" passes containsOnlyOnes, so the configured network is kept.
            initAds("1");
        }
    }
}
