/*
 * Holds the game's shared static data: a 128 by 128 screen size and bounds, keypad codes, fonts,
 * state numbers, and tables for tiles, sprites, animations and HUD rows. Two static counters hand
 * out consecutive codes while the class loads, so the order of the declarations fixes every code,
 * and each table lists its rows in that same order. One byte block is wrapped in a SoundPlayer at
 * load time, and the class then drops its own reference to the array.
 */
import javax.microedition.lcdui.Font;

public class GameConstants {
	/**
	 * Public and mutable, so any class can change the level or the debug flag.
	 */
	public static int currentLevel = 0;
	public static boolean debugMode = false;

	public static final int WIDTH = 128;
	public static final int HEIGHT = 128;

	public static final int HALF_WIDTH = WIDTH / 2;
	public static final int HALF_HEIGHT = HEIGHT / 2;

	/**
	 * 127, the largest valid pixel coordinate, since coordinates run from 0 to WIDTH - 1.
	 */
	public static final int MAX_X = WIDTH - 1;
	public static final int MAX_Y = HEIGHT - 1;

	/**
	 * Built once from 0, 0, WIDTH and HEIGHT; Worm.draw passes it to GameUtil.setClip before it
	 * draws anything.
	 */
	public static final Rect BOUNDS = new Rect(0, 0, WIDTH, HEIGHT);

	/**
	 * These equal the MIDP numeric key codes for 4, 6, 2, 8 and 5, which are the character codes
	 * of those digits.
	 */
	public static final int KEY_LEFT = 52;
	public static final int KEY_RIGHT = 54;
	public static final int KEY_UP = 50;
	public static final int KEY_DOWN = 56;
	public static final int KEY_FIRE = 53;

	public static final Font SMALL_FONT = Font.getFont(
			Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static final Font BOLD_FONT = Font.getFont(
			Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	/**
	 * Bold at SIZE_MEDIUM; none of the fonts here uses SIZE_LARGE.
	 */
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

	/**
	 * Public, non-final counter: each tile constant below takes its value and then bumps it, and
	 * static initializers run in textual order, so FLOOR is 0, WALL is 1 and GOAL is 20; inserting
	 * a line renumbers every code after it.
	 */
	public static short nextCode = 0;

	public static final short FLOOR = nextCode++;
	public static final short WALL = nextCode++;
	public static final short ROCK = nextCode++;
	public static final short GRASS = nextCode++;
	public static final short WATER = nextCode++;
	public static final short PLAYER = nextCode++;
	public static final short WORM_HEAD = nextCode++;
	public static final short WORM_BODY = nextCode++;
	public static final short WORM_TAIL = nextCode++;
	public static final short WORM_BONUS = nextCode++;
	public static final short FOOD = nextCode++;
	public static final short FOOD_BIG = nextCode++;
	public static final short EXIT = nextCode++;
	public static final short SPIKE = nextCode++;
	public static final short ICE = nextCode++;
	public static final short MUD = nextCode++;
	public static final short SAND = nextCode++;
	public static final short TRAP = nextCode++;
	public static final short ENEMY = nextCode++;
	public static final short ENEMY_ROUTE = nextCode++;
	public static final short GOAL = nextCode++;
	/**
	 * 21, one past GOAL, which is the number of tile codes; nextCode is left at this value after
	 * loading.
	 */
	public static final short lastCode = nextCode;

	/**
	 * Rows appear in code order, so row n starts with code n; for example, row 4 begins with
	 * WATER, which is 4. A new code needs its row in the same position.
	 */
	public static final short[][] TILE_TABLE = {
		{ FLOOR, 0, 0, 1, -1 },
		{ WALL, 0, 0, 1, -1 },
		{ ROCK, 0, 0, 1, -1 },
		{ GRASS, 0, 0, 1, -1 },
		{ WATER, 0, 0, 1, -1 },
		{ PLAYER, 7, 1, 7, -2 },
		{ WORM_HEAD, 3, 1, 3, -2 },
		{ WORM_BODY, 1, 1, 5, -3 },
		{ WORM_TAIL, 1, 1, 5, -3 },
		{ WORM_BONUS, 1, 1, 5, -3 },
		{ FOOD, 1, 1, 1, -2 },
		{ FOOD_BIG, 1, 1, 1, -2 },
		{ EXIT, 0, 0, 1, -1 },
		{ SPIKE, 0, 0, 1, -1 },
		{ ICE, 0, 0, 1, -1 },
		{ MUD, 0, 0, 1, -1 },
		{ SAND, 0, 0, 1, -1 },
		{ TRAP, 1, 1, 1, -2 },
		{ ENEMY, 2, 2, 4, -2 },
		{ ENEMY_ROUTE, 2, 4, 8, -2 },
		{ GOAL, 3, 1, 3, -2 }
	};

	/**
	 * Mutable counter; initialFrame captures its value at load, which is 0.
	 */
	public static short frameCounter = 0;
	public static final short initialFrame = frameCounter;

	public static final short[][][] EMPTY_LAYERS = new short[ 0 ][][];

	/**
	 * A second counter, separate from nextCode, so these ids also start at 0; DIR_UP equals FLOOR,
	 * and values from the two series must not be mixed in one lookup.
	 */
	public static short nextId = 0;

	public static final short DIR_UP = nextId++;
	public static final short DIR_RIGHT = nextId++;
	public static final short DIR_DOWN = nextId++;
	public static final short DIR_LEFT = nextId++;
	public static final short MOVE_UP = nextId++;
	public static final short ROT_90 = nextId++;
	public static final short ROT_180 = nextId++;
	public static final short ROT_270 = nextId++;
	public static final short ROT_360 = nextId++;
	public static final short ROT_450 = nextId++;
	/**
	 * 10, the number of ids above, and the value left in nextId after loading.
	 */
	public static final short levelCount = nextId;

	/**
	 * Ten rows in id order, so row n starts with id n; the fifth column holds constants from the
	 * tile series, such as WORM_HEAD or ENEMY_ROUTE.
	 */
	public static final short[][] SPRITE_TABLE = {
		{ DIR_UP, 2, 270, 1, WORM_HEAD, 0, 1 },
		{ DIR_RIGHT, 2, 270, 1, WORM_HEAD, 1, 1 },
		{ DIR_DOWN, 2, 270, 1, WORM_HEAD, 2, 1 },
		{ DIR_LEFT, 2, 270, 1, ENEMY, 0, 2 },
		{ MOVE_UP, 2, 270, 1, ENEMY, 2, 2 },
		{ ROT_90, 2, 90, 1, SPIKE, 0, 1 },
		{ ROT_180, 2, 90, 1, ENEMY_ROUTE, 0, 2 },
		{ ROT_270, 2, 90, 1, ENEMY_ROUTE, 2, 2 },
		{ ROT_360, 2, 90, 1, ENEMY_ROUTE, 4, 2 },
		{ ROT_450, 2, 90, 1, ENEMY_ROUTE, 6, 2 }
	};
	/**
	 * One sequence of two steps, each pairing the number 4 with a sprite id.
	 */
	public static final short[][][] ANIM_FRAMES = {
		{ { 4, DIR_LEFT }, { 4, MOVE_UP } }
	};
	/**
	 * One sequence of eight steps whose rows differ in length, two entries for the ROT steps and
	 * three for the PLAYER steps, so each row's length must be checked before indexing.
	 */
	public static final short[][][] ANIM_SEQUENCE = {
		{ { 4, ROT_180 }, { 1, PLAYER, 6 }, { 4, ROT_270 }, { 1, PLAYER, 6 }, { 4, ROT_360 }, { 1, PLAYER, 6 }, { 4, ROT_450 }, { 1, PLAYER, 6 } }
	};

	/**
	 * Nine labels; the last five are the same string.
	 */
	public static final String[] HUD_LABELS = {
		"life", "worm node", "worm armour", "freeze", "scores", "scores", "scores", "scores", "scores"
	};
	/**
	 * Eighteen rows, twice the number of labels; every second row, starting with the second, is {
	 * 1, PLAYER, 6 }.
	 */
	public static final short[][] HUD_LAYOUT = {
		{ 1, PLAYER, 5 },
		{ 1, PLAYER, 6 },
		{ 1, WORM_BODY, 0 },
		{ 1, PLAYER, 6 },
		{ 1, WORM_TAIL, 0 },
		{ 1, PLAYER, 6 },
		{ 1, WORM_BONUS, 0 },
		{ 1, PLAYER, 6 },
		{ 1, PLAYER, 0 },
		{ 1, PLAYER, 6 },
		{ 1, PLAYER, 1 },
		{ 1, PLAYER, 6 },
		{ 1, PLAYER, 2 },
		{ 1, PLAYER, 6 },
		{ 1, PLAYER, 3 },
		{ 1, PLAYER, 6 },
		{ 1, PLAYER, 4 },
		{ 1, PLAYER, 6 }
	};
	/**
	 * Values 0 to 2 match the row indices of SPRITE_PAIRS.
	 */
	public static final short SPRITE_PAIR_FIRST = 0;
	public static final short SPRITE_PAIR_SECOND = 1;
	public static final short SPRITE_PAIR_THIRD = 2;
	/**
	 * Each row pairs a direction id with a worm tile code; the rows are not in id order, since
	 * DIR_DOWN comes before DIR_RIGHT.
	 */
	public static final short[][] SPRITE_PAIRS = {
		{ DIR_UP, WORM_BODY },
		{ DIR_DOWN, WORM_BONUS },
		{ DIR_RIGHT, WORM_TAIL }
	};

	/**
	 * Private and non-final so that the static block below can clear it once RESOURCES has been
	 * built.
	 */
	private static byte[] RESOURCE_BYTES = {
		(byte)2, (byte)74, (byte)58, (byte)64, (byte)4, (byte)1, (byte)231, (byte)26, (byte)131, (byte)84, (byte)73, (byte)106, (byte)16, (byte)130, (byte)13, (byte)81,
		(byte)37, (byte)170, (byte)131, (byte)84, (byte)73, (byte)106, (byte)16, (byte)130, (byte)12, (byte)81, (byte)37, (byte)104, (byte)130, (byte)212, (byte)73, (byte)58,
		(byte)144, (byte)130, (byte)12, (byte)81, (byte)37, (byte)96, (byte)65, (byte)132, (byte)40, (byte)70, (byte)134, (byte)40, (byte)66, (byte)4, (byte)104, (byte)98,
		(byte)132, (byte)32, (byte)131, (byte)148, (byte)73, (byte)138, (byte)32, (byte)229, (byte)18, (byte)98, (byte)132, (byte)32, (byte)131, (byte)148, (byte)73, (byte)138,
		(byte)144, (byte)161, (byte)10, (byte)24, (byte)129, (byte)106, (byte)16, (byte)129, (byte)10, (byte)21, (byte)129, (byte)8, (byte)24, (byte)137, (byte)10, (byte)21,
		(byte)129, (byte)8, (byte)17, (byte)169, (byte)6, (byte)32, (byte)213, (byte)18, (byte)90, (byte)136, (byte)53, (byte)68, (byte)150, (byte)170, (byte)13, (byte)80,
		(byte)133, (byte)8, (byte)80, (byte)197, (byte)11, (byte)81, (byte)36, (byte)232, (byte)66, (byte)4, (byte)40, (byte)131, (byte)20, (byte)73, (byte)88, (byte)16,
		(byte)161, (byte)10, (byte)32, (byte)197, (byte)18, (byte)86, (byte)132, (byte)32, (byte)66, (byte)132, (byte)104, (byte)98, (byte)4, (byte)24, (byte)66, (byte)132,
		(byte)40, (byte)131, (byte)148, (byte)73, (byte)138, (byte)32, (byte)229, (byte)18, (byte)98, (byte)132, (byte)32, (byte)131, (byte)148, (byte)33, (byte)68, (byte)152,
		(byte)169, (byte)106, (byte)16, (byte)129, (byte)26, (byte)19, (byte)161, (byte)88, (byte)16, (byte)161, (byte)10, (byte)17, (byte)161, (byte)90, (byte)21, (byte)169,
		(byte)90, (byte)149, (byte)161, (byte)88, (byte)16, (byte)130, (byte)13, (byte)81, (byte)37, (byte)168, (byte)131, (byte)84, (byte)73, (byte)106, (byte)150, (byte)169,
		(byte)10, (byte)32, (byte)197, (byte)18, (byte)86, (byte)136, (byte)45, (byte)68, (byte)147, (byte)161, (byte)8, (byte)32, (byte)197, (byte)18, (byte)86, (byte)132,
		(byte)32, (byte)131, (byte)20, (byte)73, (byte)90, (byte)144, (byte)129, (byte)26, (byte)24, (byte)169, (byte)6, (byte)16, (byte)130, (byte)14, (byte)81, (byte)38,
		(byte)40, (byte)131, (byte)148, (byte)73, (byte)138, (byte)16, (byte)129, (byte)10, (byte)32, (byte)229, (byte)8, (byte)64, (byte)229, (byte)18, (byte)90, (byte)132,
		(byte)32, (byte)66, (byte)133, (byte)96, (byte)66, (byte)6, (byte)32, (byte)66, (byte)5, (byte)96, (byte)66, (byte)4, (byte)106, (byte)65, (byte)132, (byte)40,
		(byte)131, (byte)84, (byte)73, (byte)106, (byte)16, (byte)129, (byte)10, (byte)32, (byte)213, (byte)18, (byte)90, (byte)164, (byte)32, (byte)131, (byte)20, (byte)73,
		(byte)90, (byte)160, (byte)181, (byte)18, (byte)78, (byte)132, (byte)32, (byte)131, (byte)20, (byte)73, (byte)90, (byte)16, (byte)130, (byte)12, (byte)80, (byte)132,
		(byte)8, (byte)81, (byte)36, (byte)104, (byte)98, (byte)36, (byte)104, (byte)98, (byte)164, (byte)32, (byte)131, (byte)148, (byte)73, (byte)136, (byte)144, (byte)129,
		(byte)10, (byte)32, (byte)229, (byte)18, (byte)98, (byte)164, (byte)32, (byte)66, (byte)133, (byte)160, (byte)66, (byte)5, (byte)88, (byte)66, (byte)136, (byte)49,
		(byte)66, (byte)20, (byte)57, (byte)68, (byte)145, (byte)160, (byte)0
	};

	/**
	 * Static initializers and blocks run in textual order, so the SoundPlayer is built before the
	 * array is set to null; swapping them would pass null to the constructor.
	 */
	public static final SoundPlayer RESOURCES = new SoundPlayer( RESOURCE_BYTES );
	static {
		// Drops this class's reference; the bytes stay reachable only if SoundPlayer holds on to
		// them.
		RESOURCE_BYTES = null;
	}

}
