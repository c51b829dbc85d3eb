/*
 * Resolves a file name to a resource id by exact, case-sensitive comparison and returns -1 for
 * anything unlisted. It covers the names "001.bin" to "006.bin", two .mld names, GIF sprites and
 * six "-i2x" GIF variants. ImageIdLookup falls through to it for every name it does not match
 * itself. This -1 is what loadImage tests to decide whether a high-resolution variant exists.
 * Matching is literal, so "Lvnow.gif" resolves but "LvNow.gif" does not.
 */
package jp.ralrerel.tank;

abstract class ResourceIdLookup {
    public static int getResourceId(String filename) {
        if (filename.equals("001.bin")) {
            return RawIds.stageData1;
        } else if (filename.equals("002.bin")) {
            return RawIds.stageData2;
        } else if (filename.equals("003.bin")) {
            return RawIds.stageData3;
        } else if (filename.equals("004.bin")) {
            return RawIds.stageData4;
        } else if (filename.equals("005.bin")) {
            return RawIds.stageData5;
        } else if (filename.equals("006.bin")) {
            return RawIds.stageData6;
        } else if (filename.equals("DownArrow.gif")) {
            return DrawableIds.downArrow;
        } else if (filename.equals("Effect.gif")) {
            return DrawableIds.effect;
        } else if (filename.equals("Fire_1.gif")) {
            return DrawableIds.fire1;
        } else if (filename.equals("Fire_2.gif")) {
            return DrawableIds.fire2;
        } else if (filename.equals("Fire_3.gif")) {
            return DrawableIds.fire3;
        } else if (filename.equals("Hit.mld")) {
            return RawIds.hitSound;
        } else if (filename.equals("Icon48.gif")) {
            return DrawableIds.icon48;
        } else if (filename.equals("Item.gif")) {
            return DrawableIds.item;
        } else if (filename.equals("ItemUp.gif")) {
            return DrawableIds.itemUp;
        } else if (filename.equals("Lvnow.gif")) {
            return DrawableIds.lvNow;
        } else if (filename.equals("Main.mld")) {
            return RawIds.mainMusic;
        } else if (filename.equals("MapChip.gif")) {
            return DrawableIds.mapChip;
        } else if (filename.equals("MenuArrow.gif")) {
            return DrawableIds.menuArrow;
        } else if (filename.equals("Number.gif")) {
            return DrawableIds.number;
        } else if (filename.equals("RightArrow.gif")) {
            return DrawableIds.rightArrow;
        } else if (filename.equals("Tama.gif")) {
            return DrawableIds.tama;
        } else if (filename.equals("Tank.gif")) {
            return DrawableIds.tank;
        } else if (filename.equals("Title.gif")) {
            return DrawableIds.title;
        } else if (filename.equals("Item-i2x.gif")) {
            return DrawableIds.itemHighRes;
        } else if (filename.equals("ItemUp-i2x.gif")) {
            return DrawableIds.itemUpHighRes;
        } else if (filename.equals("Lvnow-i2x.gif")) {
            return DrawableIds.lvNowHighRes;
        } else if (filename.equals("MenuArrow-i2x.gif")) {
            return DrawableIds.menuArrowHighRes;
        } else if (filename.equals("Tama-i2x.gif")) {
            return DrawableIds.tamaHighRes;
        } else if (filename.equals("Tank-i2x.gif")) {
            return DrawableIds.tankHighRes;
        } else {
            return -1;
        }
    }
}
