// Stand-in for AppLovin MAX's ad formats.
package com.applovin.mediation;

public enum MaxAdFormat {
    INTERSTITIAL,
    REWARDED;

    public String getLabel() {
        return name().toLowerCase();
    }
}
