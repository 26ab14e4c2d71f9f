// Stand-in for AppLovin MAX's MaxRewardedAd: showing it rewards the user.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd extends MaxFullscreenAd {
    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, MaxAdFormat.REWARDED);
    }

    /**
     * Each call makes a new ad, unlike the real SDK, which keeps one instance per ad unit id.
     */
    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener adListener) {
        listener = adListener;
    }

    @Override
    protected void rewarded(MaxAd shown) {
        ((MaxRewardedAdListener) listener).onUserRewarded(shown, new MaxReward());
    }
}
