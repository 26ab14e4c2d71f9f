/*
 * Optionally runs a Prebid demand fetch for an AdMob-mediated interstitial before continuing. When
 * disabled, it runs the callback immediately. When enabled, it wraps the custom event extras in
 * AdMobMediationInterstitialUtils, fetches demand for a banner-or-video unit, and runs the
 * callback once the fetch completes, whatever the result.
 */
package com.galmemex.dcadmob;

import android.app.Activity;
import android.os.Bundle;

import com.galmemex.dcnative.DCNatives;

import java.util.EnumSet;

import org.prebid.mobile.admob.AdMobMediationInterstitialUtils;
import org.prebid.mobile.api.data.AdUnitFormat;
import org.prebid.mobile.api.data.FetchDemandResult;
import org.prebid.mobile.api.mediation.MediationInterstitialAdUnit;
import org.prebid.mobile.api.mediation.listeners.OnFetchCompleteListener;

public class PrebidAdFetcher implements AdFetcher {
    private boolean isEnabled = false;
    public PrebidAdFetcher(boolean enabled) {
        isEnabled = enabled;
    }

    @Override
    public void fetchAd(Activity activity, Bundle customEventExtras, Runnable callback) {
        // The disabled path still runs the callback, so callers continue the same way whether or
        // not Prebid is used.
        if(!isEnabled) {
            callback.run();
            return;
        }
        AdMobMediationInterstitialUtils pbUtils = new AdMobMediationInterstitialUtils(customEventExtras);
        MediationInterstitialAdUnit mediationImpl = new MediationInterstitialAdUnit(
                activity,
                "prebid-demo-banner-300-250", // Prebid config ID of the ad unit configuration
                EnumSet.of(AdUnitFormat.BANNER, AdUnitFormat.VIDEO),
                pbUtils);
        // The callback runs on completion regardless of the result; the result itself is only
        // logged here.
        mediationImpl.fetchDemand(new OnFetchCompleteListener() {
            @Override
            public void onComplete(FetchDemandResult fetchDemandResult) {
                DCNatives.dcLog("AdMob-Interstitial", "INTMAN: Prebid fetch done with result " + fetchDemandResult.toString());
                callback.run();
            }
        });
    }
}
