/*
 * Walks the title menu with keys and taps as a player would and checks GameView's state number and
 * fields after each step. Cursor counts start at 初めから, because without a save 続きから is skipped.
 * restart finishes the activity and opens a new one, so values read after it must come from saved
 * files, which newInstall clears only before each test.
 */
package jp.ralrerel.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The title menu's screens other than play: タンク状態, 遊び方, the links, オプション and quitting. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends GameHost {
    /** Starts the game and opens the title menu, the cursor on 初めから (続きから is skipped without a save). */
    private void openMenu() throws Exception {
        // State 0 is the title screen and 1 the menu; the center key moves from one to the other.
        start();
        assertTrue(waitForState(0, 5000));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(waitForState(1, 2000));
    }

    /** Moves the cursor down and chooses. */
    private void choose(int downs) {
        // Each key takes about half a second of waiting, so choose(5) spends about three seconds.
        for (int i = 0; i < downs; i++) {
            key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        key(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    private void restart() throws Exception {
        // The surface of the finished activity is left alone, and start builds a fresh activity
        // and view that read the saved settings.
        field("gameThread").set(view, null);
        tank.finish();
        openMenu();
    }

    @Test
    public void tankStateTurnsItsPagesAndLeadsToAbilityUp() throws Exception {
        openMenu();
        // One down from 初めから leads to state 4; the later choices lead to 7 and 8 the same way.
        choose(1);                                          // タンク状態
        assertTrue(waitForState(4, 2000));
        // controlMode goes 0, 1 and back to 0 after the third press, so 切替 cycles through three
        // modes.
        key(KeyEvent.KEYCODE_SOFT_LEFT);                    // 切替: the special weapons
        assertEquals(1, intField("controlMode"));
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        key(KeyEvent.KEYCODE_SOFT_LEFT);
        assertEquals(0, intField("controlMode"));
        key(KeyEvent.KEYCODE_DPAD_CENTER);                  // the abilities can be raised
        assertTrue(waitForState(5, 2000));
    }

    @Test
    public void helpPagesTurnBothWaysWithKeysAndTaps() throws Exception {
        openMenu();
        choose(3);                                          // 遊び方
        assertTrue(waitForState(7, 2000));
        // Help opens on page 1 of 15 and wraps both ways: right gives 2, two lefts give 1 then 15,
        // and the pad's right tap brings 15 back to 1.
        assertEquals(1, intField("helpPage"));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2, intField("helpPage"));
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(15, intField("helpPage"));             // back from the first is the last
        // These view coordinates fit the landscape layout that start sets up.
        touch(82, 198, 120);                                // the pad's right
        assertEquals(1, intField("helpPage"));
    }

    @Test
    public void linksOpenTheirPages() throws Exception {
        openMenu();
        choose(4);                                          // 大作戦シリーズ
        // Robolectric records the started intent instead of opening anything; if no activity was
        // started this is null and the next line throws.
        Intent intent = shadowOf(tank).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://studio.example/app/wars.phtml", intent.getDataString());
    }

    @Test
    public void optionsAreKeptAfterARestart() throws Exception {
        openMenu();
        choose(5);                                          // オプション
        assertTrue(waitForState(8, 2000));
        // The comments give the defaults, 3 for both volumes, so the saved values 2 and 4 differ
        // from them.
        key(KeyEvent.KEYCODE_DPAD_LEFT);                    // BGM音量 3 -> 2
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);                   // 効果音音量 3 -> 4
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);                   // 時間表示
        // countDown is read after the toggle, so the test holds whichever value the default turned
        // into.
        boolean countDown = field("countDown").getBoolean(view);
        key(KeyEvent.KEYCODE_SOFT_RIGHT);                   // 戻る saves
        assertTrue(waitForState(1, 2000));

        restart();
        assertEquals(2, intField("bgmVolume"));
        assertEquals(4, intField("seVolume"));
        assertEquals(countDown, field("countDown").getBoolean(view));
    }

    @Test
    public void settingsOfTheSoftKeyMenuAreKeptInConfig() throws Exception {
        openMenu();
        // The assertion after the restart, toggle ^ 1, shows that the 画面スリープ setting flips only
        // bit 0: 0 becomes 1, and 3 becomes 2.
        int toggle = intField("configToggle");
        key(KeyEvent.KEYCODE_SOFT_RIGHT);                   // the settings list
        key(KeyEvent.KEYCODE_MENU);                         // 画面スリープ
        key(KeyEvent.KEYCODE_SOFT_LEFT);                    // OK
        assertNotEquals(toggle, intField("configToggle"));

        restart();
        assertEquals(toggle ^ 1, intField("configToggle"));
    }

    @Test
    public void backAsksBeforeQuittingAndTheEndScreenCloses() throws Exception {
        openMenu();
        key(KeyEvent.KEYCODE_BACK);                         // 本当にアプリを終了しますか？
        // busy is true while the quit question is on screen and false again once it is answered,
        // with the menu state unchanged.
        assertTrue(field("busy").getBoolean(view));
        // いいえ and はい sit at the same height, 280 and 188 across in the landscape layout.
        touch(280, 137, 120);                               // いいえ
        assertFalse(field("busy").getBoolean(view));
        assertEquals(1, intField("gameState"));

        key(KeyEvent.KEYCODE_BACK);
        touch(188, 137, 120);                               // はい
        // State -4 is the closing notice; the center key on it finishes the activity.
        assertTrue(waitForState(-4, 3000));                 // アプリを終了しました, a notice
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(tank.isFinishing());
    }
}
