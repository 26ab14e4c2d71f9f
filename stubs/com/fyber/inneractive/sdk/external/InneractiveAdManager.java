// Stand-in for Fyber's InneractiveAdManager: keeps the GDPR consent and consent string it was given.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {
    public static Boolean gdprConsent;
    public static String gdprConsentString;

    public static void setGdprConsent(boolean consent) {
        gdprConsent = consent;
    }

    public static void setGdprConsentString(String consentString) {
        gdprConsentString = consentString;
    }
}
