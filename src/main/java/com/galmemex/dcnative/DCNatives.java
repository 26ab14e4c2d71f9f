/*
 * Static helpers for device details, timestamped console logging, image-to-PNG byte conversion and
 * a small preference-backed store. saveRemoteConfig keeps raw JSON text in the default
 * SharedPreferences, and getStringConfigValue parses that text afresh on each lookup;
 * getBoolConfigValue and gatherConsentEnabled are built on it. A second preference key holds the
 * push-decline timestamp that DCOneSignal's prompt logic reads and writes. All of the preference
 * and content-resolver helpers go through DCApplication.getContext().
 */
package com.galmemex.dcnative;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.galmemex.DCApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

public class DCNatives
{
    public final static boolean DEBUG = false;

    private static final String ALLOWED_CHARACTERS ="0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String REMOTE_CONFIG = "firebase_remote_config";
    private static final String PUSH_DISALLOWED = "push_disallowed";

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceLocale() {
        // Joins the language and country codes, e.g. "en_US"; with no country set the result ends
        // in a bare underscore, e.g. "en_".
        return Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
    }

    /**
     * The zzz pattern prints the time-zone name, not milliseconds, so a line reads like
     * "14:03:27.CET". The one formatter is shared by every caller, one at a time.
     */
    static final SimpleDateFormat _formatter = new SimpleDateFormat("HH:mm:ss.zzz");
    public static synchronized void dcLog(String message) {
        System.out.println("java: " + _formatter.format(new Date()) + " " + message);
    }

    public static void dcLog(String tag, String message) {
        dcLog("(" + tag + ") > " + message);
    }

    public static String exceptionToString(Exception e) {
        StringBuffer output = new StringBuffer(500);
        StackTraceElement[] tb = e.getStackTrace();
        output.append(e.getClass().getName() + ": " + e.getMessage() + "\n");
        for (int nix = 0, blen = tb.length; nix < blen; nix++) {
            output.append("\t at " + tb[nix].toString() + "\n");
        }
        return output.toString();
    }

    public static byte[] getBytesFromBitmap(Bitmap bitmap) throws IOException
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public static byte[] getBytesFromUri(Uri imageUri) throws IOException {
        // The stream is decoded into a Bitmap and re-encoded as PNG, so any decodable source
        // format yields PNG bytes; the finally block closes the stream even if decoding or
        // encoding throws.
        InputStream is  = DCApplication.getContext().getContentResolver().openInputStream(imageUri);
        try {
            return getBytesFromBitmap(BitmapFactory.decodeStream(is));
        } finally {
            is.close();
        }
    }

    public static byte[] getBytesFromBundle(Bundle extras) throws IOException
    {
        return getBytesFromBitmap((Bitmap) extras.get("data"));
    }

    public static double parseDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            // Unparseable text such as "abc" yields 0, which callers cannot tell apart from a real
            // "0".
            return 0;
        }
    }

    public static String generateRandomString(int length)
    {
        Random rnd = new Random();
        StringBuilder sb = new StringBuilder(length);
        for(int i = 0; i < length; i++)
            sb.append(ALLOWED_CHARACTERS.charAt(rnd.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();
    }

    public static void saveRemoteConfig(String jsonString) {
        PreferenceManager.getDefaultSharedPreferences(DCApplication.getContext()).edit().putString(REMOTE_CONFIG, jsonString).apply();
    }

    public static void savePushDisAllowTimestamp(Long timestamp) {
        PreferenceManager.getDefaultSharedPreferences(DCApplication.getContext()).edit().putLong(PUSH_DISALLOWED, timestamp).apply();
    }

    public static String getRemoteConfig()
    {
        return PreferenceManager.getDefaultSharedPreferences(DCApplication.getContext()).getString(REMOTE_CONFIG, null);
    }

    public static Long getPushDisAllowTimestamp()
    {
        // Returns -1 when nothing was saved; promptForPush treats this, like the 0 stored after
        // acceptance, as no recent decline.
        return PreferenceManager.getDefaultSharedPreferences(DCApplication.getContext()).getLong(PUSH_DISALLOWED, -1);
    }

    public static boolean getBoolConfigValue(String key)
    {
        String val = getStringConfigValue(key);
        // Only the exact text "1", ignoring surrounding whitespace, counts as true; "true", "yes"
        // or a missing key all give false.
        return val != null && val.trim().equals("1") ;
    }

    public static boolean gatherConsentEnabled() {
        return getBoolConfigValue("gatherConsent");
    }

    public static String getStringConfigValue(String key)
    {
        String result = null;
        try {
            String config = getRemoteConfig();
            if(config != null) {
                JSONObject jObject = new JSONObject(config);
                // A missing key makes getString throw JSONException, as does malformed stored
                // JSON; both land in the catch below and leave result null.
                result = jObject.getString(key);
            }
        } catch (Exception e) {
            DCNatives.dcLog("Android Helpshift", "Exception at getStringConfigValue: " + exceptionToString(e));
        }
        DCNatives.dcLog("Remote Config: returning " +  result + " for " + key);
        return result;
    }

    public static long secondsDiff(final Date inDate) {
        if(inDate == null) {
            // A null date counts as infinitely old.
            return Long.MAX_VALUE;
        }
        long diff = (new Date()).getTime() - inDate.getTime();
        // Integer division truncates toward zero: 1999 ms gives 1, and a date 1500 ms in the
        // future gives -1.
        return diff / 1000;
    }
}
