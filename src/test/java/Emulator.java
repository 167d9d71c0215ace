import org.microemu.device.ui.EventDispatcher;

/**
 * Starts MicroEmulator's window with its frames capped at a phone's rate: on its own it paints as
 * fast as the computer can, and the game moves a fixed step each frame.
 */
public class Emulator {
    public static void main(String[] args) {
        EventDispatcher.maxFps = 20;
        org.microemu.app.Main.main(args);
    }
}
