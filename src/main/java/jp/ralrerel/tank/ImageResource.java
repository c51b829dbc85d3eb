/*
 * Keeps only a name until load() decodes the image through ImageLoader and readies it for drawing;
 * getImage returns null before load.
 */
package jp.ralrerel.tank;

/**
 * An image by its file name, read by ImageLoader (the -i2x version where there is one).
 */
class ImageResource {
    private final String name;
    private GameImage image;

    ImageResource(String name) {
        this.name = name;
    }

    public void load() {
        BitmapBuilder builder = ImageLoader.loadImage(name);
        builder.prepare();
        image = builder.build();
    }

    public GameImage getImage() {
        return image;
    }
}
