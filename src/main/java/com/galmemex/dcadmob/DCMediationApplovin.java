/*
 * Adapts the AppLovin MAX SDK to DCMediationInterface for interstitial and rewarded ads. init
 * starts the SDK, and when the SDK finishes it has the rotation manager fetch ad unit IDs and then
 * signals adInitDone; init also builds one revenue listener that every ad created later shares.
 * load and show post their work to the UI thread. There doLoad asks the rotation manager for the
 * current unit and calls initInterstitial or initRewarded, and doShow presents a ready ad or, if
 * nothing could be shown, requests a new load. The loading flags and ad fields hold the state for
 * each type, which SDK listeners, the rewarded timeout timer and reset all read and change.
 */
package com.galmemex.dcadmob;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.galmemex.DCApplication;
import com.galmemex.dcnative.DCNatives;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DCMediationApplovin implements DCMediationInterface {

    /**
     * Shared by every instance and fixed when the class first loads, so the application context
     * must already be an Activity at that moment or the cast fails during class initialization.
     */
    private static final Activity act = (Activity) DCApplication.getContext();

    /**
     * Receives every ad event; init sets it, so init must run before any load, show or revenue
     * callback uses it.
     */
    private DCMediationCallback callback;
    /**
     * Created in init and null until then; doLoad checks for null, so a load before init does
     * nothing.
     */
    private DCMediationRotationManager rotman;
    private MaxInterstitialAd interstitialAd;
    /**
     * True from the start of an interstitial load until the ad loads, fails or is shown, which
     * blocks a second load running at the same time.
     */
    boolean interstitialLoading;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * One revenue listener is attached to every interstitial and rewarded ad, so all paid events
     * go through the same reporting path.
     */
    MaxAdRevenueListener revlist;

    /**
     * Set only when a rewarded load succeeds; the ad being loaded stays in a local until then, so
     * null here means no rewarded ad is ready to show.
     */
    private MaxRewardedAd rewardedAd;
    boolean rewardedLoading;


    /**
     * Initialization finishes asynchronously: unit IDs are not available, and doLoad gets no unit,
     * until the SDK listener has run fetchIDs.
     */
    @Override
    public void init(final DCMediationCallback cb) {
        DCNatives.dcLog("DCMediationApplovin", "init");
        callback = cb;
        rotman = new DCMediationRotationManager();

        AppLovinSdk.getInstance(act).setMediationProvider("max");
        AppLovinSdk.initializeSdk(act, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                // AppLovin SDK is initialized, fetch the ad unit IDs
                DCNatives.dcLog("DCMediationApplovin", "APPLOVIN: onSdkInitialized");
                // Fetching IDs before adInitDone means a caller that loads in response to that
                // event already finds the configured units.
                rotman.fetchIDs("applovin");
                cb.adInitDone();
            }
        } );
        AppLovinSdk.getInstance( act ).getSettings().setCreativeDebuggerEnabled( false );

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(act);
        // Each paid impression is reported three ways: a Firebase ad_impression event, a JSON
        // string passed to adPaidEvent, and a Singular ad revenue record.
        revlist = new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {
                double revenue = ad.getRevenue();
                Bundle params = new Bundle();
                params.putString("ad_platform", "appLovin");
                params.putString("ad_source", ad.getNetworkName());
                params.putString("ad_format", ad.getFormat().getLabel());
                params.putString("ad_unit_name", ad.getAdUnitId());
                params.putDouble("value", revenue);
                params.putString("currency", "USD");
                mFirebaseAnalytics.logEvent("ad_impression", params);

                // Converts USD to micro-units, truncating toward zero, e.g. 0.25 becomes 250000.
                long micros = (long)(revenue * 1000000);

                DCNatives.dcLog("DCMediationApplovin", "APPLOVIN: Reporting Revenue of " + revenue + " USD (micro:" + micros + ") FOR NETWORK " + ad.getNetworkName());

                JSONObject object = new JSONObject();
                try {
                    object.put("valuemicros", micros);
                    object.put("currency", "USD");
                    object.put("precision", 0);
                    object.put("utc_timestamp_millis", System.currentTimeMillis());
                    object.put("adunitid", ad.getAdUnitId());
                    object.put("network", ad.getNetworkName());
                } catch (JSONException e) {
                    // On a JSON error the object keeps the fields added before the failure and is
                    // still sent below.
                    DCNatives.dcLog("DCMediationApplovin", "JSON Error at onPaidListener");
                }
                callback.adPaidEvent(object.toString());

                // Events for Singular
                SingularAdData singularPayload = new SingularAdData("appLovin", "USD", revenue);
                singularPayload.withAdUnitId(ad.getAdUnitId()).withNetworkName(ad.getNetworkName());
                Singular.adRevenue(singularPayload);
            }
        };
    }

    @Override
    public void show(final int type){
        // The SDK show call is made on the UI thread; show returns before the ad appears.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doShow(type);
            }
        });
    }

    @Override
    public void load(final int type){
        // Loading is also posted to the UI thread, so load returns at once and its outcome arrives
        // later through the callback.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doLoad(type);
            }
        });
    }

    /**
     * Drops the reference and clears the loading flag without cancelling anything. A rewarded
     * timer that fires afterwards finds the flag false and does nothing, so the next load starts
     * fresh.
     */
    @Override
    public void reset(int type) {
        if(type == DCMediation.TYPE_INTERSTITIAL){
            interstitialAd= null;
            interstitialLoading = false;
        }
        else if(type == DCMediation.TYPE_REWARDED) {
            rewardedAd = null;
            rewardedLoading = false;
        }

    }

    @Override
    public DCMediationRotationManager rotationManager() {
        return rotman;
    }

    /**
     * Starts a rewarded load only when no ad is held, none is loading and a unit exists; otherwise
     * the call does nothing. Completion is signalled through adLoaded or adFailed, either from an
     * SDK listener or from the timeout timer.
     */
    public void initRewarded(final String unit){
        DCNatives.dcLog("DCMediationApplovin","INTMAN create Rewarded, Rewarded: " + rewardedLoading + " rewardedNull:" + (rewardedAd == null) + " unit " + unit);
        if (rewardedAd == null && !rewardedLoading  && unit != null) {
            final MaxRewardedAd rewardedLoadingAd = MaxRewardedAd.getInstance(unit, act);
            rewardedLoadingAd.setRevenueListener(revlist);
            final Timer timer = new Timer();
            // A timeout of zero or below, as set when fewer than two rewarded units are
            // configured, disables the timer, so the load waits for the SDK alone.
            if(rotman.getRewardedAdTimeout() > 0) {
                // Converts seconds to milliseconds, e.g. 15 becomes 15000.
                final Long timeout = rotman.getRewardedAdTimeout() * 1000;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        DCNatives.dcLog("DCMediationApplovin", "APPLOVIN: REWARDED on AdTimerFailed with unit " + unit + " and timeout " + timeout + " loading  " + rewardedLoading + " rewardedNull:" + (rewardedAd == null));
                        // Runs on the Timer's own thread. It reports failure only while the load
                        // is still pending, and it doubles the timeout so the next attempt waits
                        // longer, e.g. 15 s, then 30 s, then 60 s, until a load succeeds.
                        if (rewardedAd == null && rewardedLoading) {
                            rewardedLoading = false;
                            rotman.doubleTimeout();
                            callback.adFailed(DCMediation.TYPE_REWARDED);
                        }
                    }
                }, timeout);
            }
            rewardedLoadingAd.setListener(new MaxRewardedAdListener() {
                @Override
                public void onUserRewarded(MaxAd ad, MaxReward reward) {
                    DCNatives.dcLog("DCMediationApplovin", "APPLOVIN: REWARDED admob onUserRewarded");
                    callback.adEarnedReward(DCMediation.TYPE_REWARDED);
                }

                @Override
                public void onRewardedVideoStarted(MaxAd maxAd) {
                  DCNatives.dcLog("DCMediationApplovin", "APPLOVIN: REWARDED admob onRewardedVideoStarted");
                }

                @Override
                public void onRewardedVideoCompleted(MaxAd maxAd) {
                    DCNatives.dcLog("DCMediationApplovin", "APPLOVIN: REWARDED admob onRewardedVideoCompleted");
                }

                @Override
                public void onAdLoaded(MaxAd ad) {
                    DCNatives.dcLog("DCMediationApplovin", "APPLOVIN: Rewarded onAdLoaded with unit " + unit);
                    // Cancelling stops a pending timeout from reporting failure for a load that
                    // succeeded.
                    if(timer != null)
                        timer.cancel();
                    rewardedLoading = false;
                    // The new ad is published only if no other rewarded ad was stored in the
                    // meantime; a success also restores the configured timeout after any earlier
                    // doublings.
                    if(rewardedAd == null) {
                        rewardedAd = rewardedLoadingAd;
                        rotman.resetTimeout();
                        callback.adLoaded(DCMediation.TYPE_REWARDED);
                    } else {
                        DCNatives.dcLog("DCMediationApplovin", "There is already an rewarded ad loaded");
                    }

                }

                @Override
                public void onAdDisplayed(MaxAd maxAd) {
                    DCNatives.dcLog("DCMediationApplovin", "APPLOVIN: REWARDED  onAdDisplayed");
                    callback.adOpened(DCMediation.TYPE_REWARDED);
                }

                @Override
                public void onAdHidden(MaxAd maxAd) {
                    DCNatives.dcLog("DCMediationApplovin", "APPLOVIN: REWARDED onAdHidden ");
                    callback.adClosed(DCMediation.TYPE_REWARDED);
                }

                @Override
                public void onAdClicked(MaxAd maxAd) {
                    DCNatives.dcLog("DCMediationApplovin", "APPLOVIN: REWARDED onAdClicked");
                }

                @Override
                public void onAdLoadFailed(String s, MaxError maxError) {
                    DCNatives.dcLog("DCMediationApplovin", "APPLOVIN: REWARDED onAdLoadFailed " + maxError.toString() + " with unit " + unit);
                    if(timer != null)
                        timer.cancel();
                    // If the timer has already reported failure, the flag is false, so this path
                    // only logs and adFailed is not sent twice; unlike the timer path, it leaves
                    // the timeout unchanged.
                    if(rewardedAd == null && rewardedLoading) {
                        rewardedLoading = false;
                        callback.adFailed(DCMediation.TYPE_REWARDED);
                    } else {
                        DCNatives.dcLog("DCMediationApplovin", "The Rewarded Load already failed, probably with a timeout");
                    }
                }

                @Override
                public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                    DCNatives.dcLog("DCMediationApplovin", "APPLOVIN: REWARDED onAdDisplayFailed " + maxError.toString());
                    // A display failure is reported as a close, so the caller gets the same event
                    // as when the ad is dismissed.
                    callback.adClosed(DCMediation.TYPE_REWARDED);
                }
            });

            rewardedLoadingAd.loadAd();

            DCNatives.dcLog("DCMediationApplovin","INTMAN APPLOVIN: REWARDED applovin new rewarded initialized");
            // Set once loadAd has been started; the guard above reads this flag to refuse
            // overlapping loads.
            rewardedLoading = true;
        }

    }

    /**
     * Unlike the rewarded path, the ad goes into the field as soon as it is created, so a non-null
     * field can mean loading or loaded. The guard blocks new loads in both states until the ad is
     * shown, fails or is reset. No timeout applies here.
     */
    public void initInterstitial(final String unit){
        DCNatives.dcLog("DCMediationApplovin","INTMAN create Interstitial, Loading: " + interstitialLoading + " interstitialNull:" + (interstitialAd == null) + " unit " + unit);
        if (interstitialAd == null && !interstitialLoading && unit != null){
            interstitialAd = new MaxInterstitialAd(unit, act );
            interstitialAd.setRevenueListener( revlist );
            interstitialAd.setListener(new MaxAdListener() {

                @Override
                public void onAdLoaded(MaxAd maxAd) {
                    DCNatives.dcLog("DCMediationApplovin", "APPLOVIN: Interstitial onAdLoaded");
                    interstitialLoading = false;
                    callback.adLoaded(DCMediation.TYPE_INTERSTITIAL);
                }

                @Override
                public void onAdDisplayed(MaxAd maxAd) {
                    DCNatives.dcLog("DCMediationApplovin", "APPLOVIN: INTERSTITIAL onAdDisplayed");
                    callback.adOpened(DCMediation.TYPE_INTERSTITIAL);
                }

                @Override
                public void onAdHidden(MaxAd maxAd) {
                    DCNatives.dcLog("DCMediationApplovin", "APPLOVIN: INTERSTITIAL admob onAdHidden ");
                    callback.adClosed(DCMediation.TYPE_INTERSTITIAL);
                }

                @Override
                public void onAdClicked(MaxAd maxAd) {
                    DCNatives.dcLog("DCMediationApplovin", "APPLOVIN: INTERSTITIAL admob onAdClicked ");
                }

                @Override
                public void onAdLoadFailed(String s, MaxError maxError) {
                    DCNatives.dcLog("DCMediationApplovin", "APPLOVIN: INTERSTITIAL admob onAdLoadFailed " + maxError.toString());

                    // Clearing both the flag and the field lets the next load create a new ad.
                    interstitialLoading = false;
                    interstitialAd = null;
                    callback.adFailed(DCMediation.TYPE_INTERSTITIAL);
                }

                @Override
                public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                    DCNatives.dcLog("DCMediationApplovin", "APPLOVIN: INTERSTITIAL admob onAdDisplayFailed " + maxError.toString());
                    callback.adClosed(DCMediation.TYPE_INTERSTITIAL);
                }
            });
            interstitialAd.loadAd();

            DCNatives.dcLog("DCMediationApplovin","INTMAN APPLOVIN: INTERSTITIAL new interstitial initialized");
            interstitialLoading = true;
        }
    }


    /**
     * Shows an ad only when the field is non-null and the SDK reports it ready. The field is
     * cleared right after showAd, so the next load builds a new ad. A missing ad, an ad that is
     * not ready, or a show that throws marks the attempt as failed.
     */
    private void doShow(int type){
        DCNatives.dcLog("DCMediationApplovin", "show of type " + type);
        boolean bFailed = false;
        if(type == DCMediation.TYPE_INTERSTITIAL){
            if (interstitialAd != null && interstitialAd.isReady()) {
                DCNatives.dcLog("DCMediationApplovin", "INTMAN APPLOVIN:  is presenting interstitial");
                try {
                    interstitialLoading = false;
                    interstitialAd.showAd();
                    interstitialAd = null;
                } catch (Exception e){
                    DCNatives.dcLog("DCMediationApplovin", "INTMAN APPLOVIN:INTERSTITIAL: show error " + e.getMessage());
                    bFailed = true;
                }
            } else {
                DCNatives.dcLog("DCMediationApplovin","INTMAN APPLOVIN:INTERSTITAL: interstitial is not ready yet");
                bFailed = true;
            }
        }
        else if(type == DCMediation.TYPE_REWARDED){
            if (rewardedAd != null && rewardedAd.isReady()) {
                DCNatives.dcLog("DCMediationApplovin", "INTMAN APPLOVIN: REWARDED: admob is presenting");
                try {
                    rewardedLoading = false;
                    rewardedAd.showAd();
                    rewardedAd = null;
                } catch (Exception e){
                    DCNatives.dcLog("DCMediationApplovin", "INTMAN APPLOVIN: REWARDED: show error " + e.getMessage());
                    bFailed = true;
                }
            } else {
                DCNatives.dcLog("DCMediationApplovin", "INTMAN APPLOVIN: REWARDED:  is not ready yet");
                bFailed = true;
            }
        }
        // A failed show starts a load for the same type so that an ad can be ready next time; this
        // posts another task to the UI thread.
        if(bFailed){
            load(type);
        }
    }

    private void doLoad(int type){
        if(rotman != null) {
            if (type == DCMediation.TYPE_INTERSTITIAL) {
                // The cast to long makes the argument box to Long, which matches the Long keys
                // that fetchIDs stores. getUnit returns null before fetchIDs has run or when no
                // units are configured, and the init methods treat null as nothing to load.
                initInterstitial(rotman.getUnit((long) type));
            } else if (type == DCMediation.TYPE_REWARDED) {
                initRewarded(rotman.getUnit((long) type));
            }
        }
    }
}
