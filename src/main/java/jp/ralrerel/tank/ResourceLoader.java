/*
 * Only wraps a name; nothing is read or checked until load() is called on the result.
 */
package jp.ralrerel.tank;

/**
 * Opens the game's images and sounds by their file names; load() on what it returns reads them.
 */
abstract class ResourceLoader {
    public static ImageResource openImage(String name) {
        return new ImageResource(name);
    }

    public static SoundResource openSound(String name) {
        return new SoundResource(name);
    }
}
