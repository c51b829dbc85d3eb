/*
 * Checks ImageLoader's GIF decoding, where only the transparent index's pixels turn clear even
 * when another entry has the same colour, and checks that loadImage prefers a high-resolution
 * asset while reporting the width in game pixels.
 */
package jp.ralrerel.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    // 2x1 GIFs with a 4-colour table and a transparent index 0 in the control block right after it:
    // pixel 0 is index 0, pixel 1 index 1.
    private static final byte[] MAGENTA_KEY_RED = {71, 73, 70, 56, 57, 97, 2, 0, 1, 0, -127, 0, 0, -1, 0, -1,
        -1, 0, 0, 0, 0, 0, 0, 0, 0, 33, -7, 4, 1, 0, 0, 0, 0, 44, 0, 0, 0, 0, 2, 0, 1, 0, 0, 2, 2, 68, 10, 0, 59};
    private static final byte[] WHITE_KEY_WHITE = {71, 73, 70, 56, 57, 97, 2, 0, 1, 0, -127, 0, 0, -1, -1, -1,
        -1, -1, -1, 0, 0, 0, 0, 0, 0, 33, -7, 4, 1, 0, 0, 0, 0, 44, 0, 0, 0, 0, 2, 0, 1, 0, 0, 2, 2, 68, 10, 0, 59};

    @Before
    public void setUp() {
        // No Tank activity is started in these tests, so the static appContext is set from
        // Robolectric's application.
        GameView.appContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void transparentColourBecomesAlpha() {
        // Each test decodes a copy, so the shared arrays stay as they are whatever decodeGif does
        // with its input.
        Bitmap bitmap = ImageLoader.decodeGif(MAGENTA_KEY_RED.clone()).build().bitmap;
        // Only alpha is checked for the clear pixel, since its colour channels don't matter once
        // it is transparent.
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
        assertEquals(Color.RED, bitmap.getPixel(1, 0));
    }

    @Test
    public void whiteKeyLeavesOpaqueWhite() {
        // the transparent entry is white like the opaque one: only its own pixels turn clear
        Bitmap bitmap = ImageLoader.decodeGif(WHITE_KEY_WHITE.clone()).build().bitmap;
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
        assertEquals(Color.WHITE, bitmap.getPixel(1, 0));
    }

    @Test
    public void takesHighResolutionWhereItExists() {
        // The bitmap is 160 pixels wide but getWidth reports 80, so a high-resolution image holds
        // two bitmap pixels per game pixel; Number.gif has no such form and reports 8.
        GameImage tama = ImageLoader.loadImage("Tama.gif").build();
        assertTrue(tama.highResolution);
        assertEquals(160, tama.bitmap.getWidth());
        assertEquals(80, tama.getWidth());

        GameImage number = ImageLoader.loadImage("Number.gif").build();
        assertFalse(number.highResolution);
        assertEquals(8, number.getWidth());
    }
}
