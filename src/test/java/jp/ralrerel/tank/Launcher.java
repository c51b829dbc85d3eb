/*
 * Runs the steps property through GameHost's helpers one by one and writes screenshots, asserting
 * nothing.
 */
package jp.ralrerel.tank;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.EditText;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the game under Robolectric, doing the host's part (GameHost): starts Tank as Android does,
 * creates the surface, and plays the steps of -Dsteps in order: a key by its KeyEvent name
 * (DPAD_DOWN), a tap at screen x,y (120,300), a wait in ms (500), restart (the app ends and starts
 * again, keeping its files), name=TEXT (types TEXT into the name dialog and presses OK), or shot,
 * which saves the screen as target/screen-N.png. Not part of
 * the tests: run it with -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher extends GameHost {
    /**
     * Counts shots, so the files run screen-1.png, screen-2.png and so on; the target folder must
     * exist or the file can't be opened.
     */
    private int shots;

    @Test
    public void play() throws Exception {
        start();
        System.out.println("surface: " + view.getWidth() + "x" + view.getHeight());
        waitFor(1500);
        // The default is a single shot; steps are split on whitespace, and the named steps are
        // tested first because anything that matches none of them is taken as a key name.
        for (String step : System.getProperty("steps", "shot").trim().split("\\s+")) {
            if (step.equals("shot")) {
                shot();
            } else if (step.equals("restart")) {
                // Same sequence as MenuTest's restart; the saved files survive because newInstall
                // runs only before the test, not between steps.
                field("gameThread").set(view, null);
                tank.finish();
                start();
                waitFor(1500);
            } else if (step.startsWith("name=")) {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                ((EditText) Shadows.shadowOf(dialog).getView()).setText(step.substring(5));
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                waitFor(1000);
            } else if (step.matches("\\d+")) {
                waitFor(Integer.parseInt(step));
            } else if (step.matches("\\d+,\\d+")) {
                String[] xy = step.split(",");
                // Each tap is held 120 ms and is followed by the 300 ms wait in touch.
                touch(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 120);
            } else {
                key(KeyEvent.keyCodeFromString("KEYCODE_" + step));
            }
        }
    }

    private void shot() throws Exception {
        File file = new File("target/screen-" + (++shots) + ".png");
        Bitmap screen;
        // Only the copy is made under LockHolder.lock, and the slower compression runs on the copy
        // outside it.
        synchronized (LockHolder.lock) {
            screen = GameView.graphics.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
