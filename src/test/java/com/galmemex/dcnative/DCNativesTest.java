/*
 * Exercises DCNatives' static helpers under Robolectric, setting up what a helper reads where
 * needed (shadowed Build fields, the default locale, System.out, a registered content stream,
 * saved config) and asserting the exact result. The image and config tests call Game.launch first,
 * so a set-up DCActivity exists and Game.calls starts empty. The PNG test chains its checks: the
 * bytes encoded from a bitmap become the input for the URI path, and the bundle path must
 * reproduce them.
 */
package com.galmemex.dcnative;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import com.galmemex.DCActivity;
import com.galmemex.game.Game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DCNativesTest {
    @Test
    public void deviceFacts() {
        // Robolectric's ShadowBuild sets the Build fields that the two getters are expected to
        // return verbatim.
        ShadowBuild.setModel("Pixel 8");
        ShadowBuild.setManufacturer("Google");
        Locale.setDefault(new Locale("de", "AT"));
        assertEquals("Pixel 8", DCNatives.getDeviceModel());
        assertEquals("Google", DCNatives.getDeviceManufacturer());
        assertEquals("de_AT", DCNatives.getDeviceLocale());
        Locale.setDefault(new Locale("en"));
        // A locale with no country gives "en_": the language, an underscore, then the empty
        // country.
        assertEquals("en_", DCNatives.getDeviceLocale());
    }

    @Test
    public void logLinesAndExceptionText() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on, so the line is in the buffer as soon as dcLog prints it; the finally
        // block restores the console even if dcLog throws.
        System.setOut(new PrintStream(printed, true));
        try {
            DCNatives.dcLog("IAP", "ready");
        } finally {
            System.setOut(out);
        }
        // The expected shape is "java: ", a clock time such as 14:03:09.123, the tag in
        // parentheses, "> ", the message, then the line end.
        assertTrue(printed.toString(), printed.toString().matches("java: \\d\\d:\\d\\d:\\d\\d\\.\\S+ \\(IAP\\) > ready\\s*"));

        String text = DCNatives.exceptionToString(new IllegalStateException("boom"));
        // The text is the class name and message, then a newline, a tab, a space and "at" before
        // the first stack frame.
        assertTrue(text.startsWith("java.lang.IllegalStateException: boom\n\t at "));
    }

    @Test
    public void imagesBecomePngBytes() throws Exception {
        // The launched activity supplies the content resolver that the URI's stream is registered
        // on.
        DCActivity activity = Game.launch();
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        byte[] png = DCNatives.getBytesFromBitmap(bitmap);
        // Every PNG begins with the bytes 0x89 'P' 'N' 'G'.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        // (2, 1) is the bottom-right pixel of the 3 by 2 bitmap, so the red fill reached the last
        // pixel after decoding.
        assertEquals(Color.RED, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(2, 1));

        Uri uri = Uri.parse("content://media/picture.png");
        // Robolectric's content resolver hands out this stream when the URI is opened.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png));
        byte[] fromUriPng = DCNatives.getBytesFromUri(uri);
        Bitmap fromUri = BitmapFactory.decodeByteArray(fromUriPng, 0, fromUriPng.length);
        // A decoded pixel is compared instead of the bytes, so the URI path may re-encode the
        // image.
        assertEquals(Color.RED, fromUri.getPixel(0, 0));

        Bundle extras = new Bundle();
        extras.putParcelable("data", bitmap);
        // The bitmap stored under the "data" key must yield exactly the bytes getBytesFromBitmap
        // gave above.
        assertArrayEquals(png, DCNatives.getBytesFromBundle(extras));
    }

    @Test
    public void helpers() {
        assertEquals(2.5, DCNatives.parseDouble("2.5"), 0);
        // Text that is not a number gives 0 instead of throwing.
        assertEquals(0, DCNatives.parseDouble("abc"), 0);
        assertTrue(DCNatives.generateRandomString(40).matches("[0-9a-zA-Z]{40}"));
        // No date gives Long.MAX_VALUE.
        assertEquals(Long.MAX_VALUE, DCNatives.secondsDiff(null));
        // 5.5 seconds ago reads as 5, so partial seconds are dropped rather than rounded.
        assertEquals(5, DCNatives.secondsDiff(new Date(System.currentTimeMillis() - 5500)));
    }

    @Test
    public void remoteConfigValues() {
        Game.launch();
        // Before any config is saved, lookups give null and consent gathering is off.
        assertNull(DCNatives.getStringConfigValue("adMediation"));
        assertFalse(DCNatives.gatherConsentEnabled());

        // gatherConsent is the padded " 1 " and flag is the string "true"; below, the first turns
        // consent on while the second still reads false.
        String config = "{\"adMediation\":\"applovin\",\"gatherConsent\":\" 1 \",\"flag\":\"true\"}";
        DCNatives.saveRemoteConfig(config);
        // The saved text comes back unchanged.
        assertEquals(config, DCNatives.getRemoteConfig());
        assertEquals("applovin", DCNatives.getStringConfigValue("adMediation"));
        assertNull(DCNatives.getStringConfigValue("missing"));
        assertTrue(DCNatives.gatherConsentEnabled());
        assertFalse(DCNatives.getBoolConfigValue("flag"));
    }
}
