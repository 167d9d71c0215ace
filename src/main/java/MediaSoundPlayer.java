import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Audio playback backend based on the JSR135 multimedia API. Clips are loaded
 * as AMR audio and prefetched when loaded.
 */
public class MediaSoundPlayer {

    /**
     * Player that is currently playing.
     */
    static Player currentPlayer = null;

    /**
     * Sound resource that has been loaded.
     */
    Player player = null;

    /**
     * TRUE if sound has been enabled, FALSE if it has been disabled. If this
     * is FALSE then {@link #play()} will silently do nothing.
     */
    static boolean soundEnabled = true;

    /**
     * TRUE if sound has been enabled, FALSE if it has been disabled. If this
     * is FALSE then {@link #play()} will silently do nothing.
     */
    public synchronized static boolean isSoundEnabled() {
        return soundEnabled;
    }

    /**
     * Invert the sound enabled state. The current audio is stopped.
     */
    public synchronized static void toggleSound() {
        soundEnabled = !soundEnabled;
        MediaSoundPlayer.stopCurrent();
    }

    /**
     * Set the sound enabled state. If the state has changed then the current
     * audio will be stopped.
     */
    public synchronized static void setSoundEnabled(boolean enabled) {
        boolean different = (soundEnabled != enabled);
        soundEnabled = enabled;
        if (different) {
            MediaSoundPlayer.stopCurrent();
        }
    }

    // Constructors.
    public MediaSoundPlayer() {
    }

    public MediaSoundPlayer(String resource) {
        load(resource);
        // The counter is bumped even if load failed, because load catches its own exceptions.
        Constants.frameCounter++;
    }

    public void load(String resource) {
        try {
            // The stream is always decoded as AMR. On any failure player keeps its previous value,
            // and play() catches the exception that follows.
            player = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/amr");
            player.setLoopCount(1);
            // Prefetching at load time moves resource acquisition out of play().
            player.prefetch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void release() {
    }

    public void play() {
        // Play the audio clip. If the sound is disabled then nothing is done.
        try {
            if (!soundEnabled) {
                return;
            }
            stopCurrent();
            // Rewinding makes every play start at the beginning, even if the player was stopped
            // partway through.
            player.setMediaTime(0L);
            player.start();
            // Set after start, so currentPlayer only ever refers to a player that started.
            currentPlayer = player;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Actual Sound control.
    public static void stopCurrent() {
        // Stop any audio clip that is currently playing.
        if (currentPlayer != null) {
            try {
                currentPlayer.stop();
                // Cleared only when stop succeeds. If stop throws, the reference is kept for the
                // next attempt.
                currentPlayer = null;
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

}
