// Stand-in for the Singular SDK's SingularAdData: one ad revenue report, by its ad platform.
package com.singular.sdk;

public class SingularAdData {
    public final String adPlatform;

    public SingularAdData(String adPlatform, String currency, double revenue) {
        this.adPlatform = adPlatform;
    }

    public SingularAdData withAdUnitId(String id) {
        return this;
    }

    public SingularAdData withNetworkName(String name) {
        return this;
    }
}
