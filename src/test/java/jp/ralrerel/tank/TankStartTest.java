/*
 * Checks that the game starts on the title screen, that the center key opens the menu panel, and
 * that the down key moves its cursor.
 */
package jp.ralrerel.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TankStartTest extends GameHost {
    /** Pixels of the menu panel's navy, which the title screen has none of. */
    private int navyPixels() {
        Bitmap screen = GameView.graphics.getBitmap();
        int count = 0;
        // Every second pixel is sampled each way, so the count is about a quarter of the navy
        // area: more than 400 means roughly 1600 pixels.
        for (int y = 0; y < screen.getHeight(); y += 2) {
            for (int x = 0; x < screen.getWidth(); x += 2) {
                int pixel = screen.getPixel(x, y);
                // A pixel counts as navy when its blue is more than 50 above both red and green.
                if (Color.blue(pixel) > Color.red(pixel) + 50 && Color.blue(pixel) > Color.green(pixel) + 50) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void startsToTheTitleMenu() throws Exception {
        start();
        // 2.5 seconds gives the start-up time to reach state 0 before anything is read.
        waitFor(2500);
        assertEquals(0, intField("gameState"));
        assertEquals(0, navyPixels());

        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, intField("gameState"));
        assertTrue(navyPixels() > 400);
    }

    @Test
    public void keyMovesTheMenuCursor() throws Exception {
        start();
        waitFor(2500);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        int before = intField("menuIndex");
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(intField("menuIndex") > before);
    }
}
