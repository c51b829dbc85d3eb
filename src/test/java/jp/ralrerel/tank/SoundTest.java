/*
 * Registers one-minute fake media with Robolectric, plays the game to where the music or the hit
 * sound should play, and reads SoundPlayer's private player to check its state. Instance 0 carries
 * the music and 1 the hit sound.
 */
package jp.ralrerel.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.KeyEvent;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/** Main.mld as the music and Hit.mld as the hit sound, through SoundPlayer. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest extends GameHost {
    /** Robolectric's MediaPlayer plays only the sounds it is told of: here a minute long. */
    private void playable(int id) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
        info.scheduleEventAtOffset(60000, (player, shadow) -> { });
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://jp.ralrerel.tank/" + id), info);
    }

    private MediaPlayer player(int index) throws Exception {
        // player is private, so it is read by reflection from the instance for each index.
        Field field = SoundPlayer.class.getDeclaredField("player");
        field.setAccessible(true);
        return (MediaPlayer) field.get(SoundPlayer.getInstance(index));
    }

    @Test
    public void musicLoopsAndIsReleasedWhilePausedAndAtTheEnd() throws Exception {
        playable(RawIds.mainMusic);
        start();
        assertTrue(waitForState(0, 5000));
        assertEquals(State.STARTED, shadowOf(player(0)).getState());
        assertTrue(player(0).isLooping());

        // While paused, the player field is null; resume gives a started player again.
        controller.pause();
        assertNull(player(0));
        controller.resume();
        assertEquals(State.STARTED, shadowOf(player(0)).getState());

        key(KeyEvent.KEYCODE_DPAD_CENTER);
        key(KeyEvent.KEYCODE_BACK);
        // The quit question is answered with はい; at the closing notice, state -4, the music player
        // is null again.
        touch(188, 137, 120);                               // 終了しますか: はい
        assertTrue(waitForState(-4, 3000));
        assertNull(player(0));
    }

    @Test
    public void hitSoundPlaysWhenTheTankIsDestroyed() throws Exception {
        playable(RawIds.hitSound);
        start();
        assertTrue(waitForState(0, 5000));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // Three center presses from the title reach state 10, where playerHp is read by the game.
        assertTrue(waitForState(10, 3000));
        int[] plays = new int[1];
        player(1).setOnCompletionListener(player -> plays[0]++);
        // Setting the hit points to 0 by reflection lets the game thread reach the tank's
        // destruction within the second that follows.
        field("playerHp").setInt(view, 0);
        waitFor(1000);
        assertTrue(plays[0] > 0);
    }
}
