// Stand-in for Google Mobile Ads: initialization answers at once with its one adapter ready. Loads
// answer on the main looper with an ad, or with no fill where a test's own call says so.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
    static int noFillLoads;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus(Collections.singletonMap(
                "com.google.android.gms.ads.MobileAds", new AdapterStatus(AdapterStatus.State.READY, "Ready", 0))));
    }

    /** A test's own call: the next loads, this many, find no ad. */
    public static void noFill(int loads) {
        noFillLoads = loads;
    }
}
