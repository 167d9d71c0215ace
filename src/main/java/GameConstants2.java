import javax.microedition.lcdui.Font;

/**
 * Shared display, key, font and state constants. currentLevel and debugMode are mutable globals.
 */
public class GameConstants2 {
    public static int currentLevel = 0;
    public static boolean debugMode = false;

    public static final int WIDTH = 128;
    public static final int HEIGHT = 128;

    /**
     * Both are 64. MAX_X and MAX_Y are 127, the last valid pixel.
     */
    public static final int HALF_WIDTH = WIDTH / 2;
    public static final int HALF_HEIGHT = HEIGHT / 2;

    public static final int MAX_X = WIDTH - 1;
    public static final int MAX_Y = HEIGHT - 1;

    /**
     * Width and height are 128, not MAX_X and MAX_Y.
     */
    public static final Rect BOUNDS = new Rect(0, 0, WIDTH, HEIGHT);

    /**
     * These equal MIDP Canvas keypad codes: 50, 52, 53, 54 and 56 are the digits 2, 4, 5, 6 and 8.
     */
    public static final int KEY_LEFT = 52;
    public static final int KEY_RIGHT = 54;
    public static final int KEY_UP = 50;
    public static final int KEY_DOWN = 56;
    public static final int KEY_FIRE = 53;

    /**
     * Created once at class load. Font.getFont may return the closest font the device supports.
     */
    public static final Font SMALL_FONT = Font.getFont(
            Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static final Font BOLD_FONT = Font.getFont(
            Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    public static final Font LARGE_FONT = Font.getFont(
            Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    public static final short SHORT_A = 2;
    public static final short SHORT_B = 3;
    public static final short SHORT_C = 2;
    public static final short SHORT_D = 1;
    public static final short SHORT_E = 2;
    public static final short SHORT_F = 4;
    public static final short SHORT_G = 8;
    public static final short SHORT_H = 5;
    public static final short SHORT_I = 0;
    public static final short SHORT_J = 1;
    public static final short SHORT_K = 2;
    public static final short SHORT_L = 4;
    public static final short SHORT_M = 2;

    /**
     * States are numbered 0 to 7.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_OVER = 3;
    public static final int STATE_WON = 4;
    public static final int STATE_LOST = 5;
    public static final int STATE_MENU = 6;
    public static final int STATE_LOAD = 7;

    public static final boolean[] FLAGS = {
            true, true, false, false, true, true, true, true
    };
}
