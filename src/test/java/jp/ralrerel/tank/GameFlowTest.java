/*
 * Drives the game through GameHost (start, key, touch, waitFor, waitForState, and the view, tank
 * and controller fields) and reads or sets GameView's private fields and methods by reflection.
 * Each test starts stage 1 and checks one part of play: stage loading, clear and failure and the
 * records they leave, saving and continuing, shots, pausing, input devices and items. The numbers
 * given to waitForState are GameView's states as that code keeps them, each waited for within the
 * given time.
 */
package jp.ralrerel.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import java.lang.reflect.Method;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameFlowTest extends GameHost {
    private void startStageOne() throws Exception {
        start();
        // Waits 2500 ms before sending the first key.
        waitFor(2500);
        key(KeyEvent.KEYCODE_DPAD_CENTER);   // title -> menu
        key(KeyEvent.KEYCODE_DPAD_CENTER);   // 初めから -> stage select
        key(KeyEvent.KEYCODE_DPAD_CENTER);   // stage 1
        // The battle state must come within 3000 ms of choosing the stage.
        assertTrue(waitForState(10, 3000));
    }

    /**
     * Passes the end of battle: 30 ticks, two messages of 1.5 s, then a key, which counts once
     * the last key has been let go for 3 s.
     */
    private void passMessages() throws Exception {
        // 6000 ms covers the two messages' 3 s plus the 3 s with no key held before the single
        // key.
        waitFor(6000);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    @Test
    public void stageOneLoadsFromItsFile() throws Exception {
        startStageOne();
        // Sizes come from the stage file: 12 columns, 11 rows and two enemy slots.
        assertEquals(12, intField("mapWidth"));
        assertEquals(11, intField("mapHeight"));
        assertEquals(2, intField("enemySlotCount"));
        // the capital, tile 112 at column 6, row 9 of s001.bin, is where the player starts
        assertEquals(112, (((int[][]) field("tileMap").get(view))[9][6] & 0xff00) >> 8);
        assertEquals(6, intField("capitalCol"));
        assertEquals(9, intField("capitalRow"));
    }

    @Test
    public void clearingEveryEnemyShowsTheResult() throws Exception {
        startStageOne();
        int[] health = (int[]) field("enemyHealth").get(view);
        // Zeroing the health of every used slot counts as every enemy beaten.
        Arrays.fill(health, 0, intField("enemySlotCount"), 0);
        passMessages();
        assertTrue(waitForState(16, 4000));
        assertFalse(field("stageFailed").getBoolean(view));
        assertTrue(field("clearedInTime").getBoolean(view));

        // soft key 1 takes the experience; stage 2 opens and the best time is kept
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(waitForState(5, 3000));
        assertEquals(2, intField("unlockedStages"));
        // Index 0 holds stage 1's best time, which must have been set above zero.
        int best = ((int[]) field("bestTimes").get(view))[0];
        assertTrue(best > 0);

        // the records keep it after a restart: 成績確認 shows stage 1 with its time
        field("gameThread").set(view, null);
        // gameThread is set to null first; start() then builds a new activity and view, on which
        // the kept time is checked.
        tank.finish();
        start();
        assertTrue(waitForState(0, 5000));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(waitForState(3, 2000));
        // The new view must show the same best time as before the restart.
        assertEquals(best, ((int[]) field("bestTimes").get(view))[0]);
    }

    @Test
    public void losingAllHpFailsTheStage() throws Exception {
        startStageOne();
        field("playerHp").setInt(view, 0);
        passMessages();
        assertTrue(waitForState(16, 4000));
        assertTrue(field("stageFailed").getBoolean(view));

        // a failed stage opens nothing and keeps no time
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(waitForState(5, 3000));
        // Stage 2 stays locked and stage 1's time stays 0.
        assertEquals(1, intField("unlockedStages"));
        assertEquals(0, ((int[]) field("bestTimes").get(view))[0]);
    }

    @Test
    public void savedBattleContinuesAfterRestart() throws Exception {
        startStageOne();
        // Moves the tank first, so the saved position differs from the starting one.
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_SOFT_RIGHT);                // the in-battle menu
        for (int i = 0; i < 5; i++) {
            key(KeyEvent.KEYCODE_DPAD_DOWN);             // 保存してタイトル
        }
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(waitForState(0, 3000));
        // The position is read at the title, after the save.
        int savedX = intField("playerX");

        field("gameThread").set(view, null);
        tank.finish();
        start();
        waitFor(2500);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // With a save present the cursor starts on index 1, not 0.
        assertEquals(1, intField("menuIndex"));          // 続きから
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(waitForState(10, 3000));
        // The continued battle must put the tank where it was saved.
        assertEquals(savedX, intField("playerX"));
    }

    /**
     * Counts the flags in shotInUse that are still true.
     */
    private int liveShots() throws Exception {
        int count = 0;
        for (boolean alive : (boolean[]) field("shotInUse").get(view)) {
            count += alive ? 1 : 0;
        }
        return count;
    }

    @Test
    public void shotsHitEnemiesByWeaponAndStopAtWalls() throws Exception {
        startStageOne();
        key(KeyEvent.KEYCODE_SOFT_RIGHT);                // the in-battle menu holds the battle still
        // spawnShot and updateShots are called here by reflection, one step per call, on the test
        // thread.
        Method fire = GameView.class.getDeclaredMethod("spawnShot", int.class, int.class, int.class, int.class, int.class, int.class);
        fire.setAccessible(true);
        Method move = GameView.class.getDeclaredMethod("updateShots");
        move.setAccessible(true);
        int[] enemyX = (int[]) field("enemyX").get(view);
        int[] enemyY = (int[]) field("enemyY").get(view);
        int[] health = (int[]) field("enemyHealth").get(view);
        // Enemy 1 goes to cell (10, 9), out of every shot's column, so only enemy 0 can be hit.
        enemyX[1] = 10 * 2000;
        enemyY[1] = 9 * 2000;

        // a player shot fired up from (5, 8) meets enemy 0 at (5, 6)
        enemyX[0] = 5 * 2000;
        // Positions are cells times 2000, so cell (5, 6) is (10000, 12000).
        enemyY[0] = 6 * 2000;
        fire.invoke(view, 2, 5 * 2000, 8 * 2000, 0, -1, 1);
        // Within four steps the shot must hit, lower health from 1000 and be gone.
        for (int i = 0; i < 4; i++) {
            move.invoke(view);
        }
        assertTrue(health[0] < 1000);
        assertEquals(0, liveShots());
        // The normal gun's damage, kept to compare with weapon 4.
        int normalDamage = 1000 - health[0];

        // weapon 4 (weaponStats damage 56) hurts more than the normal gun (10)
        health[0] = 1000;
        // Health is back at 1000, so the drop measures weapon 4 alone.
        fire.invoke(view, 2, 5 * 2000, 8 * 2000, 4, -1, 1);
        for (int i = 0; i < 6; i++) {
            move.invoke(view);
        }
        assertTrue(1000 - health[0] > normalDamage);

        // fired up from (3, 7), it stops at the wall at (3, 5) before enemy 0 at (3, 3)
        health[0] = 1000;
        // Enemy 0 moves behind the wall, in the shot's column.
        enemyX[0] = 3 * 2000;
        enemyY[0] = 3 * 2000;
        fire.invoke(view, 2, 3 * 2000, 7 * 2000, 0, -1, 1);
        for (int i = 0; i < 6; i++) {
            move.invoke(view);
        }
        assertEquals(0, liveShots());
        // The wall stops the shot, so enemy 0 keeps all 1000 health.
        assertEquals(1000, health[0]);

        // weapon 4 cracks the wall it hits at (5, 0): 113 becomes 115, shown as 131 with floor below
        fire.invoke(view, 2, 5 * 2000, 2 * 2000, 4, -1, 1);
        // Fired from row 2, straight at the wall in row 0.
        for (int i = 0; i < 6; i++) {
            move.invoke(view);
        }
        // The tile is checked after 20 updateBlasts steps.
        for (int i = 0; i < 20; i++) {
            call("updateBlasts");
        }
        // Same bits 8 to 15 as in the stage test; row 0, column 5.
        assertEquals(131, (((int[][]) field("tileMap").get(view))[0][5] & 0xff00) >> 8);
    }

    @Test
    public void pausingTheActivityHoldsTheBattle() throws Exception {
        startStageOne();
        // Runs the activity's onPause, which sets Tank.suspended.
        controller.pause();
        waitFor(600);
        int clock = intField("stageClock");
        waitFor(1000);
        // Over 1000 ms while paused the stage clock must not move.
        assertEquals(clock, intField("stageClock"));

        controller.resume();
        waitFor(1000);
        // After resume the clock must move again.
        assertTrue(intField("stageClock") > clock);
    }

    @Test
    public void padKeysGamepadAndTrackballMoveTheTank() throws Exception {
        startStageOne();
        int x = intField("playerX");
        int y = intField("playerY");
        // Touches at (30, 198), then (56, 175), each held 800 ms.
        touch(30, 198, 800);                                   // the on-screen pad's left
        assertTrue(intField("playerX") < x);
        touch(56, 175, 800);                                   // and its up
        assertTrue(intField("playerY") < y);

        x = intField("playerX");
        long now = SystemClock.uptimeMillis();
        // A key-down marked as coming from a gamepad, sent through the activity, held 600 ms, then
        // released with the same event turned into ACTION_UP.
        KeyEvent right = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, 0);
        right.setSource(InputDevice.SOURCE_GAMEPAD);
        tank.dispatchKeyEvent(right);
        waitFor(600);
        tank.dispatchKeyEvent(KeyEvent.changeAction(right, KeyEvent.ACTION_UP));
        waitFor(300);
        assertTrue(intField("playerX") > x);

        y = intField("playerY");
        // A trackball move of -1 on y must move the tank up.
        view.dispatchTrackballEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 0f, -1f, 0));
        waitFor(800);
        assertTrue(intField("playerY") < y);
    }

    private void call(String name) throws Exception {
        // Finds a private GameView method with no arguments and runs it on view.
        Method method = GameView.class.getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(view);
    }

    @Test
    public void itemsDropAndArePickedUp() throws Exception {
        startStageOne();
        key(KeyEvent.KEYCODE_SOFT_RIGHT);                // the in-battle menu holds the battle still
        // Starting from no events, chooseTargetCell must add exactly one.
        field("eventCount").setInt(view, 0);
        call("chooseTargetCell");
        assertEquals(1, intField("eventCount"));

        // an HP item on the player's cell is taken: HP goes up and the item goes
        int[] itemX = (int[]) field("eventX").get(view);
        int[] itemY = (int[]) field("eventY").get(view);
        // Adding 1000 before dividing by 2000 rounds to the nearest cell: 10999 gives cell 5,
        // 11000 gives cell 6.
        itemX[0] = (intField("playerX") + 1000) / 2000;
        itemY[0] = (intField("playerY") + 1000) / 2000;
        ((int[]) field("eventKind").get(view))[0] = 1;
        // HP is set to 100 so that the item's raise can be seen.
        field("playerHp").setInt(view, 100);
        call("checkEventHits");
        assertTrue(intField("playerHp") > 100);
        // The taken item is removed, leaving no events.
        assertEquals(0, intField("eventCount"));
    }
}
