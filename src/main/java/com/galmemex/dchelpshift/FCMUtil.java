package com.galmemex.dchelpshift;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * Keeps the FCM registration token in the app's shared preferences, so Helpshift can be given it
 * at init even when the token arrived earlier.
 */
public class FCMUtil {
    private static final String FCM_TOKEN = "fcm_token";

    public static void saveToken(Context context, String token) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(FCM_TOKEN, token).apply();
    }

    public static String getToken(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(FCM_TOKEN, null);
    }
}
