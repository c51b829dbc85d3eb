/*
 * Keeps one lazily made SoundPlayer per index in a static array, each owning at most one
 * MediaPlayer for its current SoundResource. Loop and volume are kept in fields, so a MediaPlayer
 * remade by setSound, or by play after release, gets them again. Each method synchronizes on its
 * instance.
 */
package jp.ralrerel.tank;

import android.media.MediaPlayer;

/**
 * The game's two players, 0 for the music and 1 for the hit sound, each playing one sound.
 */
class SoundPlayer {
    private static final SoundPlayer[] players = new SoundPlayer[2];
    private MediaPlayer player;
    private SoundResource sound;
    private boolean loop;
    private int volume = 100;

    public static synchronized SoundPlayer getInstance(int index) {
        // An index outside 0 and 1 throws ArrayIndexOutOfBoundsException.
        if (players[index] == null) {
            players[index] = new SoundPlayer();
        }
        return players[index];
    }

    public synchronized void setSound(SoundResource sound) {
        release();
        this.sound = sound;
        // Uses the id that the resource's load() found; create returns null on failure, and the
        // player then stays silent until the next setSound or play.
        player = MediaPlayer.create(GameView.appContext, sound.resourceId);
        if (player != null) {
            player.setLooping(loop);
            setVolume(volume);
        }
    }

    public synchronized void setLoop(boolean loop) {
        this.loop = loop;
        if (player != null) {
            player.setLooping(loop);
        }
    }

    /**
     * Volume in percent.
     */
    public synchronized void setVolume(int volume) {
        this.volume = volume;
        if (player != null) {
            // Percent to the 0 to 1 range, e.g. 50 gives 0.5 on both channels.
            player.setVolume(volume / 100f, volume / 100f);
        }
    }

    /**
     * Plays the sound from its start; after a release the sound is opened again.
     */
    public synchronized void play() {
        // After release the player is null but the sound is kept, so play opens the same sound
        // again; with no sound ever set, play does nothing.
        if (player == null && sound != null) {
            setSound(sound);
        }
        if (player != null) {
            // Rewinds, so play restarts a sound that is playing or was paused by stop.
            player.seekTo(0);
            player.start();
        }
    }

    public synchronized void stop() {
        if (player != null && player.isPlaying()) {
            // Pauses instead of stopping, so the player stays prepared and play can seek and start
            // again.
            player.pause();
        }
    }

    public synchronized void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
