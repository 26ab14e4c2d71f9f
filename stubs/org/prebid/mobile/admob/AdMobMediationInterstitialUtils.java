// Stand-in for Prebid's AdMob interstitial utils: wraps the caller's extras bundle.
package org.prebid.mobile.admob;

import android.os.Bundle;

public class AdMobMediationInterstitialUtils {
    public final Bundle extras;

    public AdMobMediationInterstitialUtils(Bundle extras) {
        this.extras = extras;
    }
}
