/*
 * Holds three drawable resource IDs from R.drawable as public static, non-final ints.
 */
package resources;

public abstract class MenuButton {
	public static int startButton = R.drawable.btn_start;
	public static int optionsButton = R.drawable.btn_options;
	public static int highscoresButton = R.drawable.btn_highscores;
}
