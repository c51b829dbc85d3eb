/*
 * Resolves a PNG file name to its drawable id by exact, case-sensitive comparison, and passes any
 * other name to ResourceIdLookup, which returns -1 when nothing matches. ImageLoader calls it
 * first with the "-i2x" form of a name and then with the plain one. That -1 result is what tells
 * it that no high-resolution variant exists.
 */
package jp.ralrerel.tank;

abstract class ImageIdLookup {
    /**
     * A null filename throws NullPointerException at the first equals. Example: "AndUp.png"
     * returns andUp here, while "AndUp-i2x.png" falls through to ResourceIdLookup and yields -1,
     * so loadImage retries with the plain name.
     */
    public static int getImageResourceId(String filename) {
        if (filename.equals("AndBase.png")) {
            return DrawableIds.andBase;
        } else if (filename.equals("AndYBase1.png")) {
            return DrawableIds.andYBase1;
        } else if (filename.equals("AndYBase2.png")) {
            return DrawableIds.andYBase2;
        } else if (filename.equals("AndUp.png")) {
            return DrawableIds.andUp;
        } else if (filename.equals("AndDown.png")) {
            return DrawableIds.andDown;
        } else if (filename.equals("AndLeft.png")) {
            return DrawableIds.andLeft;
        } else if (filename.equals("AndRight.png")) {
            return DrawableIds.andRight;
        } else if (filename.equals("AndYUp.png")) {
            return DrawableIds.andYUp;
        } else if (filename.equals("AndYDown.png")) {
            return DrawableIds.andYDown;
        } else if (filename.equals("AndYLeft.png")) {
            return DrawableIds.andYLeft;
        } else if (filename.equals("AndYRight.png")) {
            return DrawableIds.andYRight;
        } else if (filename.equals("AndLabel2.png")) {
            return DrawableIds.andLabel2;
        } else if (filename.equals("AndLabel3.png")) {
            return DrawableIds.andLabel3;
        } else if (filename.equals("AndLabel4.png")) {
            return DrawableIds.andLabel4;
        } else if (filename.equals("AndEnter.png")) {
            return DrawableIds.andEnter;
        } else if (filename.equals("AndYLabel2.png")) {
            return DrawableIds.andYLabel2;
        } else if (filename.equals("AndYEnter.png")) {
            return DrawableIds.andYEnter;
        } else if (filename.equals("AndYMini.png")) {
            return DrawableIds.andYMini;
        } else if (filename.equals("AndType21.png")) {
            return DrawableIds.andType21;
        } else if (filename.equals("AndType22.png")) {
            return DrawableIds.andType22;
        } else if (filename.equals("AndType23.png")) {
            return DrawableIds.andType23;
        } else if (filename.equals("AndMGames-i2x.png")) {
            return DrawableIds.andMGames;
        } else if (filename.equals("AndPlane-i2x.png")) {
            return DrawableIds.andPlane;
        } else if (filename.equals("AndSplash-i2x.png")) {
            return DrawableIds.andSplash;
        } else {
            return ResourceIdLookup.getResourceId(filename);
        }
    }
}
