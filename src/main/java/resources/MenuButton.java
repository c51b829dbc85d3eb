package resources;

/**
 * Drawable ids in menu order; non-final, so any class can reassign them.
 */
public abstract class MenuButton {
	public static int firstResId = R.drawable.btn_start;
	public static int secondResId = R.drawable.btn_options;
	public static int thirdResId = R.drawable.btn_highscores;
}
