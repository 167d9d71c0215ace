import com.nokia.mid.sound.Sound;

import java.io.InputStream;

/**
 * Audio playback backend based on the Nokia <code>Sound</code> class. Only one
 * clip is tracked as playing at a time.
 */
public class SoundPlayer {

    /**
     * TRUE if sound has been enabled, FALSE if it has been disabled. If this
     * is FALSE then {@link #play()} will silently do nothing.
     */
    private static boolean soundEnabled = true;

    /**
     * Player that is currently playing.
     */
    private static Sound currentSound = null;

    /**
     * Sound resource that has been loaded.
     */
    private String resourceName = "";
    /**
     * Stays null until a load succeeds, and play() returns early while it is null.
     */
    private Sound sound = null;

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
        // Stopping after the flip means a clip started before sound was disabled does not keep
        // playing.
        stopCurrent();
    }

    /**
     * Set the sound enabled state. If the state has changed then the current
     * audio will be stopped.
     */
    public synchronized static void setSoundEnabled(boolean enabled) {
        // Compare before assigning, because the old value is gone after the assignment.
        boolean different = (soundEnabled != enabled);
        soundEnabled = enabled;
        if (different) {
            stopCurrent();
        }
    }

    // Constructors.
    public SoundPlayer() {
    }

    /**
     * Nokia ring-tone data, Sound type 1.
     */
    public SoundPlayer(byte[] data) {
        sound = new Sound(data, 1);
    }

    public SoundPlayer(String resource) {
        // Long.MIN_VALUE is passed as the time, but load does not read it.
        this(resource, Long.MIN_VALUE);
    }

    public SoundPlayer(String resource, long time) {
        try {
            load(resource, time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The counter is bumped even when loading fails, because load handles its own exceptions.
        Constants.frameCounter++;
        Thread.yield();
    }

    public synchronized void load(String resource, long time) {
        try {
            resourceName = resource;
            InputStream is = getClass().getResourceAsStream(resource);
            // The buffer holds at most 30000 bytes and is filled by a single read call. The Sound
            // is built from the whole buffer.
            byte[] data = new byte[30000];
            is.read(data);
            is.close();
            // If anything above throws, sound keeps its previous value, so on a first load it
            // stays null and play() does nothing.
            sound = new Sound(data, 5);
            // Start and stop the clip once right after loading it.
            sound.play(1);
            sound.stop();
        } catch (Exception e) {
        }
    }

    public final void release() {
    }

    public synchronized void play() {
        // Play the audio clip. If the sound is disabled or the audio is not
        // loaded then nothing is done.
        if (sound == null) {
            return;
        }
        if (!soundEnabled) {
            return;
        }
        // Stopping first keeps currentSound limited to one clip.
        stopCurrent();
        try {
            sound.play(1);
            // This is recorded only after play succeeds, so a failed play leaves nothing tracked
            // as current.
            currentSound = sound;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    // Actual Sound control.
    private static synchronized void stopCurrent() {
        // Stop any audio clip that is currently playing.
        try {
            if (currentSound != null) {
                currentSound.stop();
                // Cleared so that a second stopCurrent call does nothing.
                currentSound = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
