package resources;

/**
 * Raw font resource ids; non-final, so reassigning one changes later reads.
 */
public abstract class AssetLoader {
	public static int firstResId = R.raw.title_font_big;
	public static int secondResId = R.raw.score_font;
	public static int thirdResId = R.raw.ciclocross_font;
	public static int fourthResId = R.raw.ciclocross_reg_font;
	public static int fifthResId = R.raw.ciclocross_bold_font;
}
