/*
 * Serves read-only resources by name through ImageIdLookup, and keeps save files as byte arrays in
 * a static map that saveFile fills from app storage the first time a name is used. load pads a
 * file with zeros, openStream(name, position) reads the in-memory copy, and openOutput buffers
 * writes that write() copies in at the position when the stream closes, growing the array and
 * marking the name changed. commit writes only the changed names back to storage; release commits
 * and then empties the map, so the next access reads storage again. The methods that touch the map
 * synchronize on the class, so callers on different threads go one at a time.
 */
package jp.ralrerel.tank;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The game's files: resources opened by their file names (images and stage data), and the save
 * files ("0", "config") in the app's own storage. A save file is read into memory on first use,
 * written there at a position, and put back in storage by commit() or release().
 */
abstract class AssetStore {
    /**
     * Contents by name; once a name is here, reads and writes use this copy and not storage, until
     * release clears it.
     */
    private static final HashMap<String, byte[]> saveFiles = new HashMap<>();
    /**
     * Names written since the last commit; only these are written back, so a file that was only
     * read or padded is never rewritten.
     */
    private static final HashSet<String> changed = new HashSet<>();

    public static InputStream open(String name) throws IOException {
        int resourceId = ImageIdLookup.getImageResourceId(name);
        // -1 means there is no resource of that name, and it is reported as a missing file.
        if (resourceId == -1) {
            throw new FileNotFoundException(name);
        }
        return GameView.appContext.getResources().openRawResource(resourceId);
    }

    public static DataInputStream openStream(String name) throws IOException {
        return new DataInputStream(open(name));
    }

    /**
     * Holds the save file at size bytes at least; what lies past its end reads as zero.
     */
    public static synchronized void load(String name, int size) {
        byte[] data;
        try {
            data = saveFile(name);
        } catch (IOException e) {
            // A missing or unreadable file starts empty, so load never fails; load("0", 100) with
            // no stored file gives 100 zero bytes.
            data = new byte[0];
        }
        // The array never shrinks: a longer file is kept as it is. The padded copy is not marked
        // changed, so the padding reaches storage only with a later write.
        if (data.length < size) {
            byte[] grown = new byte[size];
            System.arraycopy(data, 0, grown, 0, data.length);
            saveFiles.put(name, grown);
        }
    }

    public static synchronized DataInputStream openStream(String name, int position) throws IOException {
        byte[] data = saveFile(name);
        // Reads the shared array from position to its end; a position past the end gives a stream
        // that reads nothing. Throws if the file is neither in memory nor in storage.
        return new DataInputStream(new ByteArrayInputStream(data, position, data.length - position));
    }

    /**
     * What is written lands in the save file at the position when the stream is closed.
     */
    public static DataOutputStream openOutput(final String name, final int position) {
        return new DataOutputStream(new ByteArrayOutputStream() {
            @Override
            public void close() {
                // Runs on every close, so a stream that is never closed leaves the file untouched,
                // and closing twice writes the same bytes again at the same position.
                AssetStore.write(name, position, toByteArray());
            }
        });
    }

    private static synchronized void write(String name, int position, byte[] bytes) {
        byte[] data = saveFiles.get(name);
        if (data == null) {
            try {
                data = saveFile(name);
            } catch (IOException e) {
                data = new byte[0];
            }
        }
        // Grows to fit: 10 bytes at position 40 in an empty file give a 50-byte array, zero before
        // 40.
        if (data.length < position + bytes.length) {
            byte[] grown = new byte[position + bytes.length];
            System.arraycopy(data, 0, grown, 0, data.length);
            data = grown;
        }
        System.arraycopy(bytes, 0, data, position, bytes.length);
        // Put back because growing made a new array, and so that a file first read here stays
        // cached.
        saveFiles.put(name, data);
        changed.add(name);
    }

    private static byte[] saveFile(String name) throws IOException {
        byte[] data = saveFiles.get(name);
        if (data == null) {
            try (InputStream in = GameView.appContext.openFileInput(name)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies until read returns -1 at end of stream; with a non-empty buffer read
                // never returns 0 before the end.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                data = out.toByteArray();
            }
            // Cached only after a full read; a failure throws before this and leaves the map
            // unchanged.
            saveFiles.put(name, data);
        }
        return data;
    }

    /**
     * Puts every changed save file back in storage.
     */
    public static synchronized void commit() throws IOException {
        for (String name : changed) {
            try (OutputStream out = GameView.appContext.openFileOutput(name, Context.MODE_PRIVATE)) {
                // Writes the whole array, replacing the stored file. If a write throws, changed is
                // not cleared, so every name stays marked for the next commit.
                out.write(saveFiles.get(name));
            }
        }
        changed.clear();
    }

    /**
     * Commits, then lets go of the files held in memory.
     */
    public static synchronized void release() throws IOException {
        commit();
        // Only after a successful commit; if commit throws, the memory copies are kept.
        saveFiles.clear();
    }
}
