package jp.ralrerel.tank;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Runs the game under Robolectric, doing the host's part: starts Tank as Android does, creates the
 * surface, and plays the steps of -Dsteps in order: a key by its KeyEvent name (DPAD_DOWN), a tap
 * at screen x,y (120,300), a wait in ms (500), or shot, which saves the screen as
 * target/screen-N.png. Not part of the tests: run it with -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private Tank tank;
    private int shots;

    @Test
    public void play() throws Exception {
        ActivityController<Tank> controller = Robolectric.buildActivity(Tank.class).setup();
        tank = controller.get();
        // the device turns as the game asks
        if (tank.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            RuntimeEnvironment.setQualifiers("+land");
            controller.configurationChange();
            shadowOf(Looper.getMainLooper()).idle();
        }
        GameView view = tank.view;
        System.out.println("surface: " + view.getWidth() + "x" + view.getHeight());
        SurfaceHolder holder = view.getHolder();
        ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : fake.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
        }
        waitFor(1500);
        for (String step : System.getProperty("steps", "shot").trim().split("\\s+")) {
            if (step.equals("shot")) {
                shot();
            } else if (step.matches("\\d+")) {
                waitFor(Integer.parseInt(step));
            } else if (step.matches("\\d+,\\d+")) {
                String[] xy = step.split(",");
                tap(view, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]));
            } else {
                key(KeyEvent.keyCodeFromString("KEYCODE_" + step));
            }
        }
        tank.finish();
    }

    private void key(int code) {
        long now = SystemClock.uptimeMillis();
        tank.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        waitFor(120);
        tank.dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
        waitFor(300);
    }

    private void tap(GameView view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        waitFor(120);
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        waitFor(300);
    }

    /**
     * Lets the game thread run for ms while the main looper runs what it is handed.
     */
    private void waitFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    private void shot() throws Exception {
        File file = new File("target/screen-" + (++shots) + ".png");
        Bitmap screen;
        synchronized (LockHolder.lock) {
            screen = GameView.graphics.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
