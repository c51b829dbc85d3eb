/*
 * Wraps a Canvas whose base transform (translate, then scale) is set once and saved at the bottom
 * of its stack, so reset can drop later clips while keeping it. A screen renderer draws into an
 * offscreen bitmap that present copies to the SurfaceHolder; an image renderer has no holder, so
 * present does nothing. frameDepth counts nested beginDraw and endDraw, started holds showing back
 * until flush, and surfaceLocked marks a lockSurface pair. save and restore, and setClip and
 * resetClip, nest on the canvas stack and must be paired.
 */
package jp.ralrerel.tank;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

/**
 * Draws in game pixels, either on an image or on the game screen. The screen is drawn into a
 * bitmap of the surface's size, scaled from the game's 240-pixel width and moved to its origin,
 * and shown on the surface when a frame ends.
 */
class Renderer {
    private final SurfaceHolder holder;
    private final Bitmap target;
    private final Canvas canvas;
    private final Paint paint = new Paint();
    private final Rect source = new Rect();
    private final Rect dest = new Rect();
    private int fontSize;
    /**
     * Nesting depth of open frames; never below zero, since endDraw stops at zero.
     */
    private int frameDepth;
    private boolean started;
    private boolean surfaceLocked;
    /**
     * Layer bits collected by redraw; only stored and read back, never used for drawing here.
     */
    private int state;

    /**
     * Draws on the image, pixel for pixel.
     */
    public Renderer(GameImage image) {
        this(null, image.bitmap, 1f, 0, 0);
    }

    /**
     * Draws on the screen: the surface is width x height pixels, a game pixel is scale surface
     * pixels, and game (0, 0) lies at (originX, originY) on the surface.
     */
    public Renderer(SurfaceHolder holder, int width, int height, float scale, int originX, int originY) {
        this(holder, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888), scale, originX, originY);
    }

    private Renderer(SurfaceHolder holder, Bitmap target, float scale, int originX, int originY) {
        this.holder = holder;
        this.target = target;
        canvas = new Canvas(target);
        // Translate first, then scale, so the origin is in surface pixels: origin (40, 0) with
        // scale 2 puts game (10, 5) at surface (60, 10).
        canvas.translate(originX, originY);
        canvas.scale(scale, scale);
        // The translate and scale lie below this save, so restoring to count 1 in reset drops
        // later clips and saves but keeps them.
        canvas.save();
        reset();
    }

    /**
     * What the screen shows, at the surface's size.
     */
    public Bitmap getBitmap() {
        return target;
    }

    /**
     * Colour black, font size 12, no clip.
     */
    public void reset() {
        // Unwinds any save or setClip left open, then saves again so the base transform stays at
        // the bottom.
        canvas.restoreToCount(1);
        canvas.save();
        paint.setAntiAlias(true);
        paint.setColor(0xff000000);
        setFontSize(12);
    }

    public synchronized void beginDraw() {
        frameDepth++;
    }

    /**
     * Ends a frame; the outermost end shows it, unless start() holds the screen back.
     */
    public synchronized void endDraw() {
        if (frameDepth > 0) {
            frameDepth--;
        }
        // Shows only when the last open frame closes: begin, begin, end, end shows once, at the
        // second end. An extra endDraw at depth zero shows again.
        if (frameDepth == 0 && !started) {
            present();
        }
    }

    /**
     * True between beginDraw and endDraw.
     */
    public synchronized boolean isDrawing() {
        return frameDepth > 0;
    }

    public synchronized boolean isLocked() {
        return frameDepth > 0;
    }

    /**
     * Ends every open frame, for a drawer that never came back, and shows the screen.
     */
    public synchronized void forceUnlock() {
        frameDepth = 0;
        // Calls present directly, so it shows even while start() holds the screen back.
        present();
    }

    /**
     * From start() to flush() the screen is held back: frames are drawn but not shown.
     */
    public synchronized void start() {
        started = true;
    }

    public synchronized void flush() {
        started = false;
        // Shows whatever was drawn while held back, at any frame depth.
        present();
    }

    public synchronized boolean isBusy() {
        return started;
    }

    /**
     * While the screen is held back, lockSurface and unlockSurface show what is drawn between
     * them at once.
     */
    public synchronized void lockSurface() {
        surfaceLocked = true;
    }

    public synchronized void unlockSurface() {
        // Only the first unlock after a lock shows the screen, and it does so whether or not
        // start() is holding it back; a second unlock does nothing.
        if (surfaceLocked) {
            surfaceLocked = false;
            present();
        }
    }

    /**
     * Shows the screen again, as when the surface comes back.
     */
    public void resume() {
        present();
    }

    /**
     * Shows the screen now; layers tells which parts changed, and the whole screen is shown.
     */
    public void redraw(int layers) {
        // Bits add up until setState replaces them; the whole bitmap is shown whatever the bits
        // are.
        state |= layers;
        present();
    }

    public int getState() {
        return state;
    }

    public void setState(int layers) {
        state = layers;
    }

    private synchronized void present() {
        if (holder == null) {
            return;
        }
        // lockCanvas can return null, for instance when the surface is gone; the frame is then
        // dropped, not retried.
        Canvas surface = holder.lockCanvas();
        if (surface != null) {
            // The offscreen bitmap already carries scale and origin, so it is copied 1:1 at (0,
            // 0).
            surface.drawBitmap(target, 0, 0, null);
            holder.unlockCanvasAndPost(surface);
        }
    }

    public void save() {
        canvas.save();
    }

    public void restore() {
        canvas.restore();
    }

    public void setClip(int x, int y, int width, int height) {
        // Pushes a save that resetClip pops; an unpaired setClip leaves its clip in place until
        // reset.
        canvas.save();
        canvas.clipRect(x, y, x + width, y + height);
    }

    public void resetClip() {
        canvas.restore();
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void fillRect(int x, int y, int width, int height) {
        // Set on every fill because the one Paint is shared with drawString.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    public void setFontSize(int size) {
        fontSize = size;
        paint.setTextSize(size);
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getAscent() {
        // Android gives ascent as a negative number, so it is negated; ascent and descent both
        // round up to whole pixels.
        return (int) Math.ceil(-paint.getFontMetrics().ascent);
    }

    public int getFontDescent() {
        return (int) Math.ceil(paint.getFontMetrics().descent);
    }

    public int getFontHeight() {
        return getAscent() + getFontDescent();
    }

    public int stringWidth(String text) {
        return (int) Math.ceil(paint.measureText(text));
    }

    /**
     * y is the baseline.
     */
    public void drawString(String text, int x, int y) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawText(text, x, y, paint);
    }

    public void drawImage(GameImage image, int x, int y) {
        drawRegion(image, x, y, 0, 0, image.getWidth(), image.getHeight());
    }

    /**
     * Draws the width x height part of the image at (srcX, srcY) at (x, y).
     */
    public void drawRegion(GameImage image, int x, int y, int srcX, int srcY, int width, int height) {
        drawRegion(image, x, y, srcX, srcY, width, height, 100);
    }

    /**
     * The same, drawn at percent of its size.
     */
    public void drawRegion(GameImage image, int x, int y, int srcX, int srcY, int width, int height, int percent) {
        // The source rectangle is in bitmap pixels and the destination in game pixels: a
        // high-resolution 16x16 region at (8, 0) reads bitmap (16, 0) to (48, 32).
        int factor = image.highResolution ? 2 : 1;
        source.set(srcX * factor, srcY * factor, (srcX + width) * factor, (srcY + height) * factor);
        // Integer division: 15 pixels at 50 percent give 7, and 16 at 50 give 8.
        dest.set(x, y, x + width * percent / 100, y + height * percent / 100);
        canvas.drawBitmap(image.bitmap, source, dest, null);
    }
}
