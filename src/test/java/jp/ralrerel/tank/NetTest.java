/*
 * Checks the game's two exchanges with the local server: the update check at start and sending a
 * stage record from the records screen. Failures come from pointing tank.server at port 1 on
 * localhost. Each test puts the property back in finally, because it is a JVM-wide setting that
 * later tests read.
 */
package jp.ralrerel.tank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** The game against the stand-in server (stubs/TankServer) that GameHost starts. */
@RunWith(RobolectricTestRunner.class)
public class NetTest extends GameHost {
    @Test
    public void startsPastTheUpdateCheckWithItsNotices() throws Exception {
        start();
        assertTrue(waitForState(0, 5000));
        // Version 15 and the first notice are what stubs/notices.txt gives the local server.
        assertEquals(15, intField("latestVersion"));
        assertEquals("ステージ1から順に\n遊んでみてください。", ((String[]) field("messages").get(view))[0]);
    }

    @Test
    public void failedUpdateCheckIsToldWhileTheNetIsAllowed() throws Exception {
        start();
        String server = System.getProperty("tank.server");
        // The first activity is finished before the second start, which reads the changed
        // property; state -3 is the failed check, shown while the net is allowed.
        field("gameThread").set(view, null);
        tank.finish();
        System.setProperty("tank.server", "http://localhost:1");
        try {
            start();
            assertTrue(waitForState(-3, 5000));
        } finally {
            System.setProperty("tank.server", server);
        }
    }

    /** Sends stage 1's best time from the records screen under the name typed in the dialog. */
    private void send(int time, String name) throws Exception {
        ((int[]) field("bestTimes").get(view))[0] = time;
        key(KeyEvent.KEYCODE_SOFT_LEFT);                  // 登録
        key(KeyEvent.KEYCODE_DPAD_CENTER);                // はい
        waitFor(500);
        // The latest dialog is taken to be the name dialog opened by はい; its view is cast to
        // NoEmojiEditText.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((NoEmojiEditText) Shadows.shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(1000);
        // Dismisses the result message, leaving the records screen ready for another send.
        key(KeyEvent.KEYCODE_DPAD_CENTER);                // the message
    }

    private void openRecords() throws Exception {
        start();
        assertTrue(waitForState(0, 5000));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_CENTER);                // 成績確認
        assertTrue(waitForState(3, 2000));
    }

    @Test
    public void recordsSentWithTheirNamesComeBackAsTheNetBest() throws Exception {
        // The first send finds no stored time, so the server answers -1. The second finds 1500
        // under たろう and averages (1500 + 1234) / 2 = 1367 hundredths, shown as 0:00:13.67. The
        // server keeps records in memory for the life of the JVM, so running this test twice in
        // one JVM would change these answers.
        openRecords();
        send(1500, "たろう");
        assertEquals(-1, intField("netRecord"));
        send(1234, "はなこ");
        assertEquals(1500, intField("netRecord"));
        assertTrue(((String) field("netRecordText").get(view)).contains("たろう"));
        assertEquals("0:00:13.67", field("netAverageText").get(view));
        // secondRecords[0] takes the time just sent only when the send succeeds; in the failing
        // test below it stays 0.
        assertEquals(1234, ((int[]) field("secondRecords").get(view))[0]);
    }

    @Test
    public void sendingWithTheServerStoppedFails() throws Exception {
        openRecords();
        String server = System.getProperty("tank.server");
        System.setProperty("tank.server", "http://localhost:1");
        try {
            send(1500, "たろう");
        } finally {
            System.setProperty("tank.server", server);
        }
        // The failure leaves the game on the records screen, state 3.
        assertEquals(3, intField("gameState"));
        assertEquals(0, ((int[]) field("secondRecords").get(view))[0]);
    }
}
