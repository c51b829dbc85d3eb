/*
 * Turns an image file name into a BitmapBuilder, preferring a "-i2x" variant when one has an id.
 * loadImage decodes GIFs from the asset stream through decodeGif. It decodes every other name, and
 * any GIF whose stream fails, from the bundled resource. The static highResolution flag carries
 * the chosen resolution from loadImage into decodeGif. decodeGif finds the GIF's transparent
 * palette entry and clears pixels of that colour with makeColorTransparent.
 */
package jp.ralrerel.tank;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

abstract class ImageLoader {
    public static boolean highResolution;

    /**
     * Reads pixels from the source and writes them into a mutable ARGB_8888 copy. Each pixel
     * exactly equal to colorToReplace, alpha included, becomes 0, which is fully transparent.
     */
    private static Bitmap makeColorTransparent(Bitmap bitmap, int colorToReplace) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        copy.setHasAlpha(true);
        int[] pixelData = new int[width * height];
        bitmap.getPixels(pixelData, 0, width, 0, 0, width, height);
        for (int index = 0; index < pixelData.length; index++) {
            if (pixelData[index] == colorToReplace) {
                pixelData[index] = 0;
            }
        }
        copy.setPixels(pixelData, 0, width, 0, 0, width, height);
        return copy;
    }

    public static BitmapBuilder loadImage(String filename) {
        BitmapBuilder result = new BitmapBuilder();
        // Inserts "-i2x" before every dot, e.g. "Tank.gif" becomes "Tank-i2x.gif".
        String highResName = filename.replaceAll("\\.", "-i2x\\.");
        boolean isTitleLogo = highResName.equals("Title-i2x.gif");
        int resourceId = ImageIdLookup.getImageResourceId(highResName);
        boolean highRes;
        if (resourceId != -1) {
            highRes = true;
        } else {
            resourceId = ImageIdLookup.getImageResourceId(filename);
            highRes = false;
        }
        // "Title.gif" skips this branch and, like every non-GIF name, is decoded from its resource
        // id.
        if (filename.indexOf(".gif") >= 0 && !isTitleLogo) {
            try {
                InputStream fileStream = AssetStore.openStream(highRes ? highResName : filename);
                byte[] buffer = new byte[524288];
                fileStream.read(buffer);
                fileStream.close();
                // Set before decodeGif runs, because decodeGif copies this static value into its
                // result.
                highResolution = highRes;
                return decodeGif(buffer);
            } catch (Exception e) {
                // fall back to the bundled resource below
            }
        }
        result.setBitmap(BitmapFactory.decodeResource(GameView.appContext.getResources(), resourceId));
        result.image.highResolution = highRes;
        return result;
    }

    public static BitmapBuilder decodeGif(byte[] rawData) {
        BitmapBuilder result = new BitmapBuilder();
        int[] rawInt = new int[rawData.length];
        for (int i = 0; i < rawData.length; i++) {
            rawInt[i] = rawData[i];
            if (rawInt[i] < 0) {
                rawInt[i] = rawInt[i] + 256;
            }
        }
        Bitmap gif = BitmapFactory.decodeByteArray(rawData, 0, rawData.length);
        // size of the global color table from the header's packed byte
        int colorBits = rawInt[10] & 7;
        int colorTableSize = 2;
        for (int i = 0; i < colorBits; i++) {
            colorTableSize *= 2;
        }
        // The global colour table holds 2^(colorBits+1) entries of three bytes each. colorBits 7
        // gives 256 entries and index 768, so byte 13 + index is the first byte after the 13-byte
        // header and the table.
        int index = colorTableSize * 3;
        // graphic control extension with a transparent color index
        if (rawInt[13 + index] == 33 && rawInt[14 + index] == 249 && (rawInt[16 + index] & 1) != 0) {
            // Byte 19 + table size is the transparent colour index, and its palette entry starts
            // at byte 13 + 3 × that index.
            index += 19;
            int colorOffset = rawInt[index] * 3;
            int redIndex = colorOffset + 13;
            int greenIndex = colorOffset + 14;
            int blueIndex = colorOffset + 15;
            int replacedColor = (rawInt[redIndex] << 16) | (rawInt[greenIndex] << 8) | rawInt[blueIndex];
            // Pure white or black is rewritten in the palette as bytes 1, 254, 2, that is (1 <<
            // 16) | (254 << 8) | 2 = 130562. The GIF is then decoded again, so pixels from another
            // palette entry of the same colour do not match.
            if (replacedColor == 16777215 || replacedColor == 0) {
                rawData[redIndex] = 1;
                rawData[greenIndex] = -2;
                rawData[blueIndex] = 2;
                gif = BitmapFactory.decodeByteArray(rawData, 0, rawData.length);
                replacedColor = 130562;
            }
            // The alpha byte is added because getPixels returns opaque ARGB values, which a bare
            // RGB value would never equal.
            gif = makeColorTransparent(gif, 0xff000000 | replacedColor);
        }
        result.setBitmap(gif);
        result.image.highResolution = highResolution;
        return result;
    }

    /**
     * Wraps the id without a high-resolution attempt, so an unknown name yields a ResourceRef
     * holding -1.
     */
    public static ResourceRef getResourceRef(String filename) {
        int resourceId = ImageIdLookup.getImageResourceId(filename);
        ResourceRef resourceRef = new ResourceRef();
        resourceRef.setResourceId(resourceId);
        return resourceRef;
    }
}
