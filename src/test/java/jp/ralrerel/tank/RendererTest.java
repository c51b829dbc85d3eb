/*
 * Draws on images made by GameImage.create and reads the pixels back, checking fillRect's bounds
 * and drawRegion's copying, including the halving of high-resolution sources.
 */
package jp.ralrerel.tank;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RendererTest {
    @Test
    public void fillsRectOnImage() {
        GameImage image = GameImage.create(10, 10);
        Renderer renderer = new Renderer(image);
        renderer.setColor(Color.rgb(255, 0, 0));
        // With x, y, width and height, this fills columns 2 to 5 and rows 3 to 7; (6,7) and (5,8)
        // lie just outside and keep a new image's 0, which is transparent black.
        renderer.fillRect(2, 3, 4, 5);
        assertEquals(Color.RED, image.bitmap.getPixel(2, 3));
        assertEquals(Color.RED, image.bitmap.getPixel(5, 7));
        assertEquals(0, image.bitmap.getPixel(6, 7));
        assertEquals(0, image.bitmap.getPixel(5, 8));
    }

    @Test
    public void drawsImageRegion() {
        // a 4x2 source: left half blue, right half green
        GameImage source = GameImage.create(4, 2);
        Renderer sourceRenderer = new Renderer(source);
        sourceRenderer.setColor(Color.BLUE);
        sourceRenderer.fillRect(0, 0, 2, 2);
        sourceRenderer.setColor(Color.GREEN);
        sourceRenderer.fillRect(2, 0, 2, 2);

        GameImage target = GameImage.create(10, 10);
        // By the assertions, the 2x2 region at source (2,0), the green half, lands with its corner
        // at (5,6).
        new Renderer(target).drawRegion(source, 5, 6, 2, 0, 2, 2);
        assertEquals(Color.GREEN, target.bitmap.getPixel(5, 6));
        assertEquals(Color.GREEN, target.bitmap.getPixel(6, 7));
        assertEquals(0, target.bitmap.getPixel(4, 6));
        assertEquals(0, target.bitmap.getPixel(7, 6));
    }

    @Test
    public void highResolutionRegionIsHalved() {
        // 4x4 pixels covering 2x2 game pixels: top-left game pixel red, the rest blue
        GameImage source = GameImage.create(4, 4);
        Renderer sourceRenderer = new Renderer(source);
        sourceRenderer.setColor(Color.BLUE);
        sourceRenderer.fillRect(0, 0, 4, 4);
        sourceRenderer.setColor(Color.RED);
        sourceRenderer.fillRect(0, 0, 2, 2);
        // The flag is set after filling, so the fills above worked on bitmap pixels; game pixel
        // (1,0) then covers bitmap pixels 2 to 3 across and 0 to 1 down, which are blue, and it is
        // drawn as the single pixel (1,1).
        source.highResolution = true;

        GameImage target = GameImage.create(4, 4);
        new Renderer(target).drawRegion(source, 1, 1, 1, 0, 1, 1);
        assertEquals(Color.BLUE, target.bitmap.getPixel(1, 1));
        assertEquals(0, target.bitmap.getPixel(2, 1));
    }
}
