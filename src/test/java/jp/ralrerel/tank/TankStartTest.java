package jp.ralrerel.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TankStartTest {
    private Tank tank;
    private GameView view;

    /** Starts Tank as Android does, turning the device as the game asks, and creates the surface. */
    private void start() {
        ActivityController<Tank> controller = Robolectric.buildActivity(Tank.class).setup();
        tank = controller.get();
        if (tank.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            RuntimeEnvironment.setQualifiers("+land");
            controller.configurationChange();
            shadowOf(Looper.getMainLooper()).idle();
        }
        view = tank.view;
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
        }
    }

    @After
    public void stop() throws Exception {
        field("gameThread").set(view, null);
    }

    private Field field(String name) throws Exception {
        Field field = GameView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private int intField(String name) throws Exception {
        return field(name).getInt(view);
    }

    private void waitFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
    }

    private void key(int code) {
        long now = SystemClock.uptimeMillis();
        tank.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        waitFor(120);
        tank.dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
        waitFor(400);
    }

    /** Pixels of the menu panel's navy, which the title screen has none of. */
    private int navyPixels() {
        Bitmap screen = GameView.graphics.getBitmap();
        int count = 0;
        for (int y = 0; y < screen.getHeight(); y += 2) {
            for (int x = 0; x < screen.getWidth(); x += 2) {
                int pixel = screen.getPixel(x, y);
                if (Color.blue(pixel) > Color.red(pixel) + 50 && Color.blue(pixel) > Color.green(pixel) + 50) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void startsToTheTitleMenu() throws Exception {
        start();
        waitFor(2500);
        assertEquals(0, intField("gameState"));
        assertEquals(0, navyPixels());

        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, intField("gameState"));
        assertTrue(navyPixels() > 400);
    }

    @Test
    public void keyMovesTheMenuCursor() throws Exception {
        start();
        waitFor(2500);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        int before = intField("menuIndex");
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(intField("menuIndex") > before);
    }
}
