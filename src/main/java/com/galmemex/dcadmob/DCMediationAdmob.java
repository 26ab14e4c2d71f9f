/*
 * Connects Google Mobile Ads to the program's mediation interface for three full-screen formats:
 * interstitial, rewarded and app-open. init must run first. It stores the callback, creates the
 * rotation manager and, once the SDK finishes initializing, asks for "admob" unit IDs and reports
 * adInitDone. load and show hop to the UI thread: doLoad gets a unit ID per type and starts a
 * load, and doShow presents the cached ad, drops it, and asks for a new load when nothing could be
 * shown. Each format keeps an ad field and a loading flag that block duplicate loads, and every
 * event goes back through the callback.
 */
package com.galmemex.dcadmob;

import android.app.Activity;

import com.galmemex.DCApplication;
import com.galmemex.dcnative.DCNatives;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DCMediationAdmob implements DCMediationInterface {

    /**
     * Taken once when the class is initialized. The application context must be an Activity at
     * that moment, or the cast throws ClassCastException. Every load and show uses this activity,
     * including runOnUiThread.
     */
    private final static Activity act = (Activity) DCApplication.getContext();

    /**
     * Null until init runs. doLoad checks it, so loads requested before init do nothing, and
     * rotationManager returns null until then.
     */
    private DCMediationRotationManager rotman;
    /**
     * Set in init and shared by every SDK callback created later. Events that arrive before init
     * would find it null.
     */
    private DCMediationCallback callback;

    /**
     * A non-null field means a loaded ad is ready to show. It is cleared after a successful show
     * or by reset.
     */
    private InterstitialAd admobInterstitial;
    private RewardedAd admobRewardedVideoAd;
    private AppOpenAd openAd;

    /**
     * True from the moment a load is started until its success or failure callback runs. Together
     * with the ad field, it lets each initX method start a load only when no ad is cached and none
     * is in flight.
     */
    private boolean admobInterstitialLoading;
    private boolean adMobRewardedLoading;
    private boolean appOpenLoading;

    @Override
    public void init(final DCMediationCallback cb) {
        DCNatives.dcLog("DCMediationAdmob", "init");
        callback = cb;
        rotman = new DCMediationRotationManager();
        // Initialization is asynchronous. The ID fetch for "admob" is requested inside the
        // listener, after each adapter's state is logged and before adInitDone is reported.
        MobileAds.initialize(act, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
                Map<String, AdapterStatus> statusMap = status.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus adapterStatus = statusMap.get(adapterClass);
                    DCNatives.dcLog("DCMediationAdmob", "INTMAN Adapter name:" + adapterClass + ", Description: " + adapterStatus.getDescription() + ", Latency: " + adapterStatus.getLatency() + ", State: " + adapterStatus.getInitializationState() );
                }
                rotman.fetchIDs("admob");
                cb.adInitDone();
            }
        });
    }

    @Override
    public void reset(int type) {
        if(type == DCMediation.TYPE_INTERSTITIAL) {
            admobInterstitial = null;
            admobInterstitialLoading = false;
        }
        else if(type == DCMediation.TYPE_REWARDED) {
            admobRewardedVideoAd = null;
            adMobRewardedLoading = false;
        }
        else if(type == DCMediation.TYPE_APPOPEN) {
            openAd = null;
            appOpenLoading = false;
        }
    }

    @Override
    public void show(final int type) {
        act.runOnUiThread(new Runnable() {
            public void run() {
                doShow(type);
            }
        });
    }

    @Override
    public void load(final int type) {
        act.runOnUiThread(new Runnable() {
            public void run() {
                doLoad(type);
            }
        });
    }

    @Override
    public DCMediationRotationManager rotationManager() {
        return rotman;
    }

    /**
     * Each load builds a fresh default request with no extras.
     */
    public AdRequest getAdRequest() {
        return new AdRequest.Builder()
               .build();
    }

    /**
     * Called from each ad's paid listener. It reports revenue twice: as a JSON string through the
     * callback, then to Singular. valuemicros stays in micros, for example 2500 means 0.0025 of
     * the currency. The timestamp is device time when the event arrives. If a put fails, the error
     * is logged and whatever fields were already added are still sent.
     */
    public void paidEvent(AdValue adValue, String unitId, String network) {
        DCNatives.dcLog("DCMediationAdmob", "onPaidEventListener");
        JSONObject map = new JSONObject();
        try {
            map.put("valuemicros", adValue.getValueMicros());
            map.put("currency", adValue.getCurrencyCode());
            map.put("precision", adValue.getPrecisionType());
            map.put("utc_timestamp_millis",  System.currentTimeMillis());
            map.put("adunitid", unitId);
            map.put("network", network);
        } catch (JSONException e) {
            DCNatives.dcLog("DCMediationAdmob", "JSON Error at onPaidListener");
        }
        callback.adPaidEvent(map.toString());
        singularRevenue(adValue, unitId, network);
    }

    /**
     * One instance is attached to each loaded ad; the label only tags log lines. A failed show and
     * a dismissal both report adClosed, so the caller sees the show end either way. Impressions
     * are logged but not forwarded.
     */
    private FullScreenContentCallback getFCC(final String log, final int type) {
        return new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                DCNatives.dcLog("DCMediationAdmob", "INTMAN " + log + " admob onAdFailedToShowFullScreenContent");
                callback.adClosed(type);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                DCNatives.dcLog("DCMediationAdmob", "INTMAN " + log + " admob onAdOpened");
                callback.adOpened(type);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                DCNatives.dcLog("DCMediationAdmob", "INTMAN " + log + " admob  did dismiss screen");
                callback.adClosed(type);
            }

            @Override
            public void onAdImpression(){
                DCNatives.dcLog("DCMediationAdmob", "INTMAN " + log + " admob onAdImpression");
            }
        };
    }

    /**
     * Starts a rewarded load only when no ad is cached, none is loading and a unit ID exists. A
     * null unit ID returns silently, with neither adLoaded nor adFailed reported.
     */
    public void initRewarded(final String adUnitId) {
        DCNatives.dcLog("DCMediationAdmob", "INTMAN create Interstitial, Rewarded: "+ adMobRewardedLoading +" rewardedNull:" + (admobRewardedVideoAd == null) + " unit " +adUnitId);
        if (admobRewardedVideoAd == null && adMobRewardedLoading == false && adUnitId != null) {
            RewardedAd.load(act, adUnitId, getAdRequest(),
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        adMobRewardedLoading = false;
                        callback.adFailed(DCMediation.TYPE_REWARDED);
                        DCNatives.dcLog("DCMediationAdmob", "INTMAN REWARDED admob onAdFailedToLoad "  + loadAdError.toString());
                    }

                    @Override
                    public void onAdLoaded(final RewardedAd rewardedAd) {
                        DCNatives.dcLog("DCMediationAdmob", "INTMAN REWARDED admob  received an ad fronm " + rewardedAd.getResponseInfo().getMediationAdapterClassName());
                        adMobRewardedLoading = false;
                        admobRewardedVideoAd = rewardedAd;
                        // The content callback and paid listener are attached before adLoaded is
                        // reported, so a show triggered from adLoaded already has them.
                        admobRewardedVideoAd.setFullScreenContentCallback(getFCC("REWARDED", DCMediation.TYPE_REWARDED));
                        admobRewardedVideoAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                // The mediation adapter class name of the response serves as the
                                // network name for revenue reporting.
                                paidEvent(adValue, rewardedAd.getAdUnitId(), rewardedAd.getResponseInfo().getMediationAdapterClassName());
                            }
                        });
                        callback.adLoaded(DCMediation.TYPE_REWARDED);
                    }
                });
            DCNatives.dcLog("DCMediationAdmob", "INTMAN REWARDED admob new rewarded initialized");
            // The flag is raised after load is called. It blocks further rewarded loads until
            // onAdLoaded or onAdFailedToLoad clears it.
            adMobRewardedLoading = true;
        }
    }

    public static void singularRevenue(AdValue value, String unit, String network) {
        // Converts micros to currency units, for example 1,500,000 micros / 1,000,000.0 = 1.5. The
        // source is always labelled "AdMob", whatever network served the ad.
        SingularAdData data = new SingularAdData("AdMob", value.getCurrencyCode(), value.getValueMicros() / 1000000.0);
        data.withAdUnitId(unit).withNetworkName(network);
        Singular.adRevenue(data);
    }
    /**
     * Uses the same guard and flag protocol as initRewarded, but requests landscape app-open ads.
     */
    public void initAppOpen(final String adUnitId) {
        DCNatives.dcLog("DCMediationAdmob", "INTMAN create AppOpen, Loading: " + appOpenLoading + " adNull:" + (openAd == null) + " unit " + adUnitId);
        if (openAd == null && appOpenLoading == false && adUnitId != null) {

            AppOpenAd.load(
                act, adUnitId, getAdRequest(), AppOpenAd.APP_OPEN_AD_ORIENTATION_LANDSCAPE,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(final AppOpenAd appOpenAd) {
                            super.onAdLoaded(appOpenAd);
                            DCNatives.dcLog("DCMediationAdmob", "INTMAN INTERSTITIAL AppOpen an ad fronm " + appOpenAd.getResponseInfo().getMediationAdapterClassName());
                            appOpenLoading = false;
                            openAd = appOpenAd;
                            // Listeners go on before adLoaded, as in the rewarded path, so a show
                            // started from that callback is fully wired.
                            openAd.setFullScreenContentCallback(getFCC("APPOPEN", DCMediation.TYPE_APPOPEN));
                            openAd.setOnPaidEventListener(new OnPaidEventListener() {
                                @Override
                                public void onPaidEvent(AdValue adValue) {
                                    paidEvent(adValue, appOpenAd.getAdUnitId(), appOpenAd.getResponseInfo().getMediationAdapterClassName());
                                }
                            });
                            callback.adLoaded(DCMediation.TYPE_APPOPEN);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            appOpenLoading = false;
                            callback.adFailed(DCMediation.TYPE_APPOPEN);
                            DCNatives.dcLog("DCMediationAdmob", "INTMAN APPOPEN admob onAdFailedToLoad " +loadAdError.toString());
                        }
                    });
            DCNatives.dcLog("DCMediationAdmob", "INTMAN  APPOPEN admob new interstitial initialized");
            appOpenLoading = true;
        }
    }

    /**
     * Uses the same guard and flag protocol as the other two formats, for interstitials.
     */
    public void initInterstitial(final String adUnitId) {
        DCNatives.dcLog("DCMediationAdmob", "INTMAN create Interstitial, Loading: "+ admobInterstitialLoading +" interstitialNull:" + (admobInterstitial == null) + " unit " +adUnitId);
        if (admobInterstitial == null && admobInterstitialLoading == false && adUnitId!=null) {
            InterstitialAd.load(act, adUnitId, getAdRequest(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(final InterstitialAd interstitialAd) {
                        DCNatives.dcLog("DCMediationAdmob", "INTMAN INTERSTITIAL admob interstitial received an ad fronm " + interstitialAd.getResponseInfo().getMediationAdapterClassName());
                        admobInterstitialLoading = false;
                        admobInterstitial = interstitialAd;
                        admobInterstitial.setFullScreenContentCallback(getFCC("INTERSTITIAL", DCMediation.TYPE_INTERSTITIAL));
                        interstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(AdValue adValue) {
                                paidEvent(adValue, interstitialAd.getAdUnitId(), interstitialAd.getResponseInfo().getMediationAdapterClassName());
                            }
                        });
                        callback.adLoaded(DCMediation.TYPE_INTERSTITIAL);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        admobInterstitialLoading = false;
                        callback.adFailed(DCMediation.TYPE_INTERSTITIAL);
                        DCNatives.dcLog("DCMediationAdmob", "INTMAN INTERSTITIAL admob onAdFailedToLoad " + loadAdError.toString());
                    }
                });
            DCNatives.dcLog("DCMediationAdmob", "INTMAN INTERSTITIAL admob new interstitial initialized");
            // The flag is raised after the load call, so repeated doLoad calls for interstitials
            // are ignored until a callback clears it.
            admobInterstitialLoading = true;
        }
    }

    /**
     * Runs on the UI thread via show. For the given type it shows the cached ad and then clears
     * the field, so the next load is no longer blocked by a used ad. The loading flag is also
     * forced false before showing. Unknown types do nothing and trigger no reload.
     */
    private void doShow(final int type) {
        DCNatives.dcLog("DCMediationAdmob", "show of type " + type);
        // set when the ad could not be shown, so a new one gets loaded
        boolean loadAgain = false;
        if (type == DCMediation.TYPE_INTERSTITIAL) {
            if (admobInterstitial != null) {
                DCNatives.dcLog("DCMediationAdmob", "INTMAN INTERSTITIAL: admob is presenting interstitial");
                try {
                    admobInterstitialLoading = false;
                    // After show returns, the reference is dropped. Open and close events then
                    // arrive through the FullScreenContentCallback attached at load time.
                    admobInterstitial.show(act);
                    admobInterstitial = null;
                } catch (Exception ex) {
                    DCNatives.dcLog("DCMediationAdmob", "INTMAN INTERSTITIAL: show error " + ex.getMessage());
                    loadAgain = true;
                }
            } else {
                DCNatives.dcLog("DCMediationAdmob", "INTMAN INTERSTITAL: admob interstitial is not ready yet");
                loadAgain = true;
            }
        } else if (type == DCMediation.TYPE_APPOPEN) {
            if (openAd != null) {
                DCNatives.dcLog("DCMediationAdmob", "INTMAN APPOPEN: is presenting");
                try {
                    appOpenLoading = false;
                    // Same pattern as the interstitial: show, then clear the field so a later load
                    // can start.
                    openAd.show(act);
                    openAd = null;
                } catch (Exception ex) {
                    DCNatives.dcLog("DCMediationAdmob", "INTMAN APPOPEN: show error " + ex.getMessage());
                    loadAgain = true;
                }
            } else {
                DCNatives.dcLog("DCMediationAdmob", "INTMAN APPOPEN: is not ready yet");
                loadAgain = true;
            }
        } else if (type == DCMediation.TYPE_REWARDED) {
            if (admobRewardedVideoAd != null) {
                DCNatives.dcLog("DCMediationAdmob", "INTMAN REWARDED: admob is presenting");
                adMobRewardedLoading = false;
                try {
                    // The reward listener always reports TYPE_REWARDED to the callback. The type
                    // parameter appears only in the log line.
                    admobRewardedVideoAd.show(act, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            DCNatives.dcLog("DCMediationAdmob", "INTMAN ADMOB REWARDED VIDEO type " + type + ": onUserEarnedReward");
                            callback.adEarnedReward(DCMediation.TYPE_REWARDED);
                        }
                    });
                    admobRewardedVideoAd = null;
                } catch (Exception ex) {
                    DCNatives.dcLog("DCMediationAdmob", "INTMAN REWARDED: show error " + ex.getMessage());
                    loadAgain = true;
                }
            } else {
                DCNatives.dcLog("DCMediationAdmob", "INTMAN REWARDED: admob is not ready yet");
                loadAgain = true;
            }
        }
        // load posts a new UI-thread task, so the reload runs after this show attempt returns. It
        // goes through the same guard as any other load request.
        if(loadAgain) load(type);
    }

    /**
     * Maps each type to its load method, using a unit ID from the rotation manager, whose getUnit
     * takes the type as a long. Unknown types and calls before init (rotman null) start nothing.
     */
    private void doLoad(int type) {
        if(rotman != null) {
            if (type == DCMediation.TYPE_INTERSTITIAL) {
                initInterstitial(rotman.getUnit((long) type));
            } else if (type == DCMediation.TYPE_REWARDED) {
                initRewarded(rotman.getUnit((long) type));
            } else if (type == DCMediation.TYPE_APPOPEN) {
                initAppOpen(rotman.getUnit((long) type));
            }
        }
    }

}
