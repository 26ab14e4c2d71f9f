// Stand-in helper for AppLovin MAX's full-screen ads: a load answers on the main looper with an ad
// that is then ready; showing calls displayed, the revenue listener, the reward, then hidden.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public abstract class MaxFullscreenAd {
    private static final Handler main = new Handler(Looper.getMainLooper());

    private final MaxAd ad;
    private MaxAdRevenueListener revenueListener;
    protected MaxAdListener listener;
    private boolean ready;

    protected MaxFullscreenAd(String adUnitId, MaxAdFormat format) {
        ad = new MaxAd(adUnitId, format);
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void loadAd() {
        main.post(() -> {
            ready = true;
            listener.onAdLoaded(ad);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        ready = false;
        main.post(() -> {
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            rewarded(ad);
            listener.onAdHidden(ad);
        });
    }

    protected abstract void rewarded(MaxAd shown);
}
