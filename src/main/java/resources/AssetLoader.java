/*
 * Holds five raw resource IDs as public static, non-final ints, taken from R.raw when the class
 * loads.
 */
package resources;

public abstract class AssetLoader {
	public static int titleFontBig = R.raw.title_font_big;
	public static int scoreFont = R.raw.score_font;
	public static int ciclocrossFont = R.raw.ciclocross_font;
	public static int ciclocrossRegFont = R.raw.ciclocross_reg_font;
	public static int ciclocrossBoldFont = R.raw.ciclocross_bold_font;
}
