// Stand-in for AppLovin MAX's ad formats.
package com.applovin.mediation;

public enum MaxAdFormat {
    INTERSTITIAL("INTER"),
    REWARDED("REWARDED");

    private final String label;

    MaxAdFormat(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
