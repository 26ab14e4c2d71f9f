// Stand-in for Prebid's MediationInterstitialAdUnit: a demand fetch answers its listener at once, and
// each fetch is counted (fetches) for a test to read.
package org.prebid.mobile.api.mediation;

import android.content.Context;

import java.util.EnumSet;

import org.prebid.mobile.admob.AdMobMediationInterstitialUtils;
import org.prebid.mobile.api.data.AdUnitFormat;
import org.prebid.mobile.api.data.FetchDemandResult;
import org.prebid.mobile.api.mediation.listeners.OnFetchCompleteListener;

public class MediationInterstitialAdUnit {
    public static int fetches;

    public MediationInterstitialAdUnit(Context context, String configId, EnumSet<AdUnitFormat> formats,
            AdMobMediationInterstitialUtils utils) {
    }

    public void fetchDemand(OnFetchCompleteListener listener) {
        fetches++;
        listener.onComplete(FetchDemandResult.NO_BIDS);
    }
}
