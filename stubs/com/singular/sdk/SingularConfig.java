// Stand-in for the Singular SDK's SingularConfig: the API key and secret.
package com.singular.sdk;

public class SingularConfig {
    public final String apiKey;
    public final String secret;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
        this.secret = secret;
    }
}
