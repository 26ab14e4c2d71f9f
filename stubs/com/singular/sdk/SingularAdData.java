// Stand-in for the Singular SDK's SingularAdData: one ad revenue report.
package com.singular.sdk;

public class SingularAdData {
    public final String adPlatform;
    public final String currency;
    public final double revenue;
    public String adUnitId;
    public String networkName;

    public SingularAdData(String adPlatform, String currency, double revenue) {
        this.adPlatform = adPlatform;
        this.currency = currency;
        this.revenue = revenue;
    }

    public SingularAdData withAdUnitId(String id) {
        adUnitId = id;
        return this;
    }

    public SingularAdData withNetworkName(String name) {
        networkName = name;
        return this;
    }
}
