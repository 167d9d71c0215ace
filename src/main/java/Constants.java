import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Constant values and configuration settings: global counters, platform
 * checks, canvas dimensions, key codes, fonts and assorted numeric constants.
 */
public class Constants
{
	/**
	 * Global counter, incremented by the sound loaders and the logo screen.
	 */
	public static int frameCounter = 0;

	public static boolean reloadPending = false;

// Build type and device configuration.
	/**
	 * TRUE if running on a Nokia 3650, FALSE if not.
	 */
	public static final boolean isNokia3650 = System.getProperty("microedition.platform").equals("Nokia3650");

	/**
	 * TRUE if running on a Nokia 7650, FALSE if not.
	 */
	public static final boolean isNokia7650 = System.getProperty("microedition.platform").equals("Nokia7650");

// Phone canvas dimensions.
	/**
	 * Canvas width.
	 */
	public static final int screenWidth = (new GameCanvas3()).getWidth();

	/**
	 * Canvas height.
	 */
	public static final int screenHeight = (new GameCanvas3()).getHeight();

	/**
	 * Phone canvas center point.
	 */
	public static final int centerX = Constants.screenWidth / 2;
	public static final int centerY = Constants.screenHeight / 2;

	/**
	 * The last pixel column and row, one less than the width and height.
	 */
	public static final int maxX = Constants.screenWidth - 1;
	public static final int maxY = Constants.screenHeight - 1;

	/**
	 * Screen bounding boxes.
	 */
	public static final Rect screenRect = new Rect(0, 0, Constants.screenWidth, Constants.screenHeight);

// Phone key mappings.
	/**
	 * Key codes for the controls; the 3650 uses its own layout.
	 */
	public static final int keyLeft = isNokia3650 ? Canvas.KEY_NUM2 : Canvas.KEY_NUM4;
	public static final int keyRight = isNokia3650 ? Canvas.KEY_NUM9 : Canvas.KEY_NUM6;
	public static final int keyUp = isNokia3650 ? Canvas.KEY_NUM0 : Canvas.KEY_NUM2;
	public static final int keyDown = isNokia3650 ? Canvas.KEY_NUM8 : Canvas.KEY_NUM8;
	public static final int keyFire = isNokia3650 ? Canvas.KEY_POUND : Canvas.KEY_NUM5;

// Standard fonts.
	public static final Font fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font fontSmallBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	public static final Font fontMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final Font fontMediumBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static final Font fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	public static final Font fontLargeBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

// Kinds.
	public static final short KIND_A = 2;
	public static final short KIND_B = 3;
	public static final short KIND_C = 2;
	public static final short KIND_D = 1;
	public static final short KIND_E = 2;
	public static final short KIND_F = 4;
	public static final short KIND_G = 8;
	public static final short KIND_H = 5;

// Modes.
	public static final short MODE_ZERO = 0;
	public static final short MODE_ONE = 1;
	public static final short MODE_TWO = 2;
	public static final short MODE_THREE = 3;
	public static final short MODE_FOUR = 4;

// States.
	public static final short STATE_ONE = 1;
	public static final short STATE_TWO = 2;
	public static final short STATE_FOUR = 4;

// Flags.
	public static final short FLAG_64 = 64;
	public static final short FLAG_128 = 128;
	public static final short FLAG_256 = 256;
	public static final short FLAG_1024 = 1024;
	/**
	 * Has the same value as FLAG_1024.
	 */
	public static final short FLAG_1024_ALT = 1024;
	public static final short FLAG_2048 = 2048;

// Layers.
	public static final short LAYER_ZERO = 0;
	public static final short LAYER_ONE = 1;
	public static final short LAYER_SIX = 6;

// Numerical indices.
	public static final int INDEX_0 = 0;
	public static final int INDEX_1 = 1;
	public static final int INDEX_2 = 2;
	public static final int INDEX_3 = 3;
	public static final int INDEX_4 = 4;
	public static final int INDEX_5 = 5;
	public static final int INDEX_6 = 6;
	public static final int INDEX_7 = 7;

	/**
	 * Seven entries, so only indices 0 to 6 are valid.
	 */
	public static final boolean passableTable[] =
		{
			true,
			true,
			false,
			false,
			true,
			true,
			true
		};
}
