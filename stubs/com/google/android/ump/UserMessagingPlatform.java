// Stand-in for Google's User Messaging Platform: one consent information for the app. Both forms
// are answered at once: they store the user's purpose consents (set by a test's own call, which
// holds ads back until a form has taken them) in the default preferences, as the real forms do,
// and each form shown is kept for a test to read.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class UserMessagingPlatform {
    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private static final ConsentInformation consentInformation = new ConsentInformation();
    public static final List<String> formsShown = new ArrayList<>();
    private static String userPurposeConsents;

    /**
     * A test's own call: the user has yet to give consent, and in the next form consents to these
     * purposes ("1" yes, "0" no, each).
     */
    public static void userAnswers(String purposeConsents) {
        userPurposeConsents = purposeConsents;
    }

    static boolean consentGiven() {
        return userPurposeConsents == null;
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        answer("consent", activity, listener);
    }

    public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) {
        answer("privacyOptions", activity, listener);
    }

    private static void answer(String form, Activity activity, OnConsentFormDismissedListener listener) {
        formsShown.add(form);
        if (userPurposeConsents != null) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putString("IABTCF_PurposeConsents", userPurposeConsents).apply();
            userPurposeConsents = null;
        }
        listener.onConsentFormDismissed(null);
    }
}
