// Stand-in for Prebid's MediationInterstitialAdUnit: keeps its config id and formats; a demand fetch
// answers its listener at once, and each fetch is counted (fetches) for a test to read.
package org.prebid.mobile.api.mediation;

import android.content.Context;

import java.util.EnumSet;

import org.prebid.mobile.admob.AdMobMediationInterstitialUtils;
import org.prebid.mobile.api.data.AdUnitFormat;
import org.prebid.mobile.api.data.FetchDemandResult;
import org.prebid.mobile.api.mediation.listeners.OnFetchCompleteListener;

public class MediationInterstitialAdUnit {
    public static int fetches;

    public final String configId;
    public final EnumSet<AdUnitFormat> formats;

    public MediationInterstitialAdUnit(Context context, String configId, EnumSet<AdUnitFormat> formats,
            AdMobMediationInterstitialUtils utils) {
        this.configId = configId;
        this.formats = formats;
    }

    public void fetchDemand(OnFetchCompleteListener listener) {
        fetches++;
        listener.onComplete(FetchDemandResult.NO_BIDS);
    }
}
