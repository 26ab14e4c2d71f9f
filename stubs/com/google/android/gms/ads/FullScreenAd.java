// Stand-in helper for Google Mobile Ads' full-screen ads (interstitial, rewarded, app open): loads
// answer on the main looper; showing calls showed, impression, paid, the reward, then dismissed.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {
    private static final Handler main = new Handler(Looper.getMainLooper());

    private final String adUnitId;
    private FullScreenContentCallback contentCallback;
    private OnPaidEventListener paidEventListener;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Loads never reach a server: after noFill(2) the next two fail, and later ones succeed as the
     * count drops below zero.
     */
    protected static <T extends FullScreenAd> void answer(T ad, AdLoadCallback<T> callback) {
        boolean none = MobileAds.noFillLoads > 0;
        MobileAds.noFillLoads--;
        main.post(() -> {
            if (none) {
                callback.onAdFailedToLoad(new LoadAdError("no ad for this unit"));
            } else {
                callback.onAdLoaded(ad);
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter");
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        contentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        paidEventListener = listener;
    }

    protected void present(Activity activity, Runnable reward) {
        main.post(() -> {
            contentCallback.onAdShowedFullScreenContent();
            contentCallback.onAdImpression();
            if (paidEventListener != null) {
                // A fixed value on every show, not what the impression really paid.
                paidEventListener.onPaidEvent(new AdValue(AdValue.PrecisionType.ESTIMATED, "USD", 1500));
            }
            if (reward != null) {
                reward.run();
            }
            contentCallback.onAdDismissedFullScreenContent();
        });
    }
}
