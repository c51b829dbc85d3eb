/*
 * Checks that a write at a position survives release: 123456 goes at 40, then "tank" in UTF form
 * (a 2-byte length plus 4 bytes) ends at 50, so the padded 100-byte file keeps its size, and
 * reading from 36 first meets four zero bytes.
 */
package jp.ralrerel.tank;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetStoreTest {
    @Test
    public void readsBackWhatItWroteAtAPosition() throws Exception {
        GameView.appContext = RuntimeEnvironment.getApplication();
        AssetStore.load("0", 100);
        DataOutputStream out = AssetStore.openOutput("0", 40);
        out.writeInt(123456);
        out.writeUTF("tank");
        out.close();
        // Writes the changed file to storage and drops the copy in memory.
        AssetStore.release();

        // read again from storage, not from memory
        DataInputStream in = AssetStore.openStream("0", 36);
        assertEquals(0, in.readInt());
        assertEquals(123456, in.readInt());
        assertEquals("tank", in.readUTF());
        assertEquals(100, RuntimeEnvironment.getApplication().getFileStreamPath("0").length());
    }
}
