// Stand-in for the Singular SDK's SingularConfig: the API key.
package com.singular.sdk;

public class SingularConfig {
    public final String apiKey;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
    }
}
