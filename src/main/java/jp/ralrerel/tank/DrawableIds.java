/*
 * Holds the integer ids that ImageIdLookup and ResourceIdLookup return for image names, which
 * ImageLoader then passes to BitmapFactory.decodeResource. The fields are public, static and not
 * final, so any code can reassign one and change what every later lookup returns. A field ending
 * in HighRes pairs with the plain field of the same stem. It is chosen when the "-i2x" form of the
 * file name is found.
 */
package jp.ralrerel.tank;

public abstract class DrawableIds {
    public static int andBase = 2131165187;
    public static int andDown = 2131165188;
    public static int andEnter = 2131165189;
    public static int andLabel2 = 2131165190;
    public static int andLabel3 = 2131165191;
    public static int andLabel4 = 2131165192;
    public static int andLeft = 2131165193;
    /**
     * Reached only through the name "AndMGames-i2x.png", so loadImage("AndMGames.png") finds it on
     * its high-resolution attempt and marks the result high-resolution. andPlane and andSplash
     * work the same way.
     */
    public static int andMGames = 2131165194;
    public static int andPlane = 2131165195;
    public static int andRight = 2131165196;
    public static int andSplash = 2131165197;
    public static int andType21 = 2131165198;
    public static int andType22 = 2131165199;
    public static int andType23 = 2131165200;
    public static int andUp = 2131165201;
    public static int andYBase1 = 2131165202;
    public static int andYBase2 = 2131165203;
    public static int andYDown = 2131165204;
    public static int andYEnter = 2131165205;
    public static int andYLabel2 = 2131165206;
    public static int andYLeft = 2131165207;
    public static int andYMini = 2131165208;
    public static int andYRight = 2131165209;
    public static int andYUp = 2131165210;
    public static int downArrow = 2131165230;
    public static int effect = 2131165231;
    public static int fire1 = 2131165232;
    public static int fire2 = 2131165233;
    public static int fire3 = 2131165234;
    public static int icon48 = 2131165238;
    public static int item = 2131165239;
    public static int itemHighRes = 2131165240;
    public static int itemUp = 2131165241;
    public static int itemUpHighRes = 2131165242;
    public static int lvNow = 2131165243;
    public static int lvNowHighRes = 2131165244;
    public static int mapChip = 2131165245;
    public static int menuArrow = 2131165246;
    public static int menuArrowHighRes = 2131165247;
    public static int number = 2131165260;
    public static int rightArrow = 2131165263;
    public static int tama = 2131165264;
    public static int tamaHighRes = 2131165265;
    public static int tank = 2131165266;
    /**
     * Returned for "Tank-i2x.gif", which loadImage looks up before "Tank.gif", so this id is used
     * in place of tank.
     */
    public static int tankHighRes = 2131165267;
    public static int title = 2131165268;
}
