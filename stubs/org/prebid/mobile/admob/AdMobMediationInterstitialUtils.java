// Stand-in for Prebid's AdMob interstitial utils: the stand-in's demand goes into no extras.
package org.prebid.mobile.admob;

import android.os.Bundle;

public class AdMobMediationInterstitialUtils {
    public AdMobMediationInterstitialUtils(Bundle extras) {
    }
}
