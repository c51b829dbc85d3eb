/*
 * Wraps an Android bitmap with a flag that halves the size it reports; Renderer doubles source
 * coordinates for such images, so callers always measure in screen pixels.
 */
package jp.ralrerel.tank;

import android.graphics.Bitmap;

/**
 * An image the game draws or draws into. A high-resolution image holds twice as many pixels as it
 * covers on the game screen, so its width and height are given in screen pixels.
 */
class GameImage {
    Bitmap bitmap;
    public boolean highResolution;

    GameImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static GameImage create(int width, int height) {
        return create(width, height, false);
    }

    /**
     * A blank image; with transparent set, what is not drawn on stays see-through.
     */
    public static GameImage create(int width, int height, boolean transparent) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // With transparent false the bitmap is marked opaque, so its alpha is ignored when it is
        // drawn.
        bitmap.setHasAlpha(transparent);
        return new GameImage(bitmap);
    }

    public int getWidth() {
        // A 64x32 high-resolution bitmap reports 32 wide and 16 high; an odd size rounds down.
        return highResolution ? bitmap.getWidth() / 2 : bitmap.getWidth();
    }

    public int getHeight() {
        return highResolution ? bitmap.getHeight() / 2 : bitmap.getHeight();
    }

    public void release() {
        // After this the bitmap can't be drawn, so the GameImage must not be used again.
        bitmap.recycle();
    }
}
