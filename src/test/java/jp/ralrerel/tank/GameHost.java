/*
 * Gives the Robolectric tests of Tank one shared harness. Before each test, newInstall clears
 * AssetStore's static save collections. start then points the game at a local server, launches the
 * activity and calls the surface callbacks by hand. key, touch and the waits feed input while
 * pumping the main looper, and the game's state is read by reflection from GameView's private
 * fields, so the tests depend on those field names. start must run before any helper that uses
 * tank or view.
 */
package jp.ralrerel.tank;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import stubs.TankServer;

/**
 * Does the host's part for tests of the running game: starts Tank, turns the device as the game
 * asks, creates the surface, presses keys and lets time pass; reads the game's fields by name.
 */
abstract class GameHost {
    /**
     * The stand-in server (stubs/) that the game's requests go to, started here unless the setting
     * tank.server already names one.
     */
    static TankServer server;
    ActivityController<Tank> controller;
    Tank tank;
    GameView view;

    /** Each test starts as a new install: the save files AssetStore holds are dropped. */
    @Before
    public void newInstall() throws Exception {
        // Both fields are static in AssetStore, so they outlive each test's activity; each is
        // cleared as a Map if it is one and otherwise cast to Set, so a renamed field or another
        // type fails every test here.
        for (String name : new String[] {"saveFiles", "changed"}) {
            Field field = AssetStore.class.getDeclaredField(name);
            field.setAccessible(true);
            // The receiver is null because only static fields are read here.
            Object files = field.get(null);
            if (files instanceof Map) {
                ((Map<?, ?>) files).clear();
            } else {
                ((Set<?>) files).clear();
            }
        }
    }

    /** Starts Tank as Android does, turning the device as the game asks, and creates the surface. */
    void start() {
        // server is static, so one server serves every test class in the JVM, and the property,
        // once set, stays for later tests; a property set from outside means no server is started.
        if (server == null && System.getProperty("tank.server") == null) {
            try {
                // Port 0 lets the system pick a free port, which port() reads back; the null
                // records file keeps records only in memory.
                server = new TankServer(0, Paths.get("stubs", "notices.txt"), null);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("tank.server", "http://localhost:" + server.port());
        }
        controller = Robolectric.buildActivity(Tank.class).setup();
        tank = controller.get();
        // The game's orientation request is applied by hand, with qualifiers and a configuration
        // change, and the looper is idled so the work posted by the change runs before the view is
        // read.
        if (tank.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            RuntimeEnvironment.setQualifiers("+land");
            controller.configurationChange();
            shadowOf(Looper.getMainLooper()).idle();
        }
        view = tank.view;
        SurfaceHolder holder = view.getHolder();
        // The fake holder only collects callbacks, so they are called here in Android's order,
        // created then changed, with the view's current size.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, view.getWidth(), view.getHeight());
        }
    }

    @After
    public void stop() throws Exception {
        // Clears GameView's gameThread field after each test, the same step the tests take before
        // finishing the activity.
        field("gameThread").set(view, null);
    }

    /**
     * Opens a GameView field past private access; a renamed field throws NoSuchFieldException.
     */
    Field field(String name) throws Exception {
        Field field = GameView.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    int intField(String name) throws Exception {
        return field(name).getInt(view);
    }

    /**
     * The game runs on its own thread in real time while main-looper work runs only when idled, so
     * this idles roughly every 10 ms until ms have passed; with 0 it returns at once.
     */
    void waitFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
    }

    /**
     * Down and up share the same down time, the key is held 120 ms, and the 400 ms after it lets
     * the game act on the press before the next step, so each key costs about half a second.
     */
    void key(int code) {
        long now = SystemClock.uptimeMillis();
        tank.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        waitFor(120);
        tank.dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
        waitFor(400);
    }


    /** Waits up to ms for the game to reach state. */
    boolean waitForState(int state, long ms) throws Exception {
        // Polls every 50 ms and checks once more after the deadline, so a state reached during the
        // last wait still counts; it returns false rather than throwing, and the tests assert on
        // it.
        long end = System.currentTimeMillis() + ms;
        while (intField("gameState") != state && System.currentTimeMillis() < end) {
            waitFor(50);
        }
        return intField("gameState") == state;
    }

    /** A finger on the screen at x,y for ms. */
    void touch(float x, float y, long ms) {
        // Coordinates are view pixels in the landscape layout; the up event reuses the down time,
        // as key does.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        waitFor(ms);
        view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        waitFor(300);
    }
}
