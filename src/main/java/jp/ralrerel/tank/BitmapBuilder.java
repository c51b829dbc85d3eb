/*
 * Wraps a decoded bitmap as a GameImage; setBitmap must come before prepare or build, since until
 * then image is null and prepare would throw.
 */
package jp.ralrerel.tank;

import android.graphics.Bitmap;

/**
 * What ImageLoader returns: the decoded bitmap as a GameImage, handed on by build().
 */
class BitmapBuilder {
    public GameImage image;

    public void setBitmap(Bitmap bitmap) {
        image = new GameImage(bitmap);
    }

    /**
     * Readies the bitmap for drawing, so the first frame that shows it does not wait for it.
     */
    public void prepare() {
        image.bitmap.prepareToDraw();
    }

    public GameImage build() {
        return image;
    }
}
