/**
 * Extends GameConstants and, while the class loads, wraps each of several byte blocks in its own
 * SoundPlayer, then clears each private array field so the class keeps only the SoundPlayer
 * objects. Loading Resources first initializes GameConstants, because a superclass is initialized
 * before its subclass.
 */
public class Resources extends GameConstants {
	/**
	 * Every block follows the same pattern: a private field, a SoundPlayer built from it, then a
	 * static block that sets the field to null. The null must come after the constructor in the
	 * text, because static initializers run top to bottom.
	 */
	private static byte[] HEAD_BYTES = {
		(byte)2, (byte)74, (byte)58, (byte)64, (byte)4, (byte)0, (byte)19, (byte)32, (byte)130, (byte)52, (byte)41, (byte)66, (byte)180, (byte)45, (byte)67, (byte)148,
		(byte)73, (byte)24, (byte)0, (byte)0
	};

	public static final SoundPlayer FRAMES_HEAD = new SoundPlayer( HEAD_BYTES );
	static {
		// From here on this class holds no reference to the array; whether the bytes stay in
		// memory depends on SoundPlayer.
		HEAD_BYTES = null;
	}

	private static byte[] BODY_BYTES = {
		(byte)2, (byte)74, (byte)58, (byte)64, (byte)4, (byte)0, (byte)31, (byte)28, (byte)131, (byte)20, (byte)73, (byte)26, (byte)147, (byte)169, (byte)90, (byte)145,
		(byte)169, (byte)58, (byte)149, (byte)169, (byte)138, (byte)147, (byte)169, (byte)90, (byte)168, (byte)139, (byte)64, (byte)0
	};

	public static final SoundPlayer FRAMES_BODY = new SoundPlayer( BODY_BYTES );
	static {
		BODY_BYTES = null;
	}

	private static byte[] TAIL_BYTES = {
		(byte)2, (byte)74, (byte)58, (byte)64, (byte)4, (byte)0, (byte)37, (byte)28, (byte)130, (byte)109, (byte)47, (byte)19, (byte)80, (byte)73, (byte)56, (byte)23,
		(byte)129, (byte)168, (byte)40, (byte)157, (byte)9, (byte)208, (byte)157, (byte)8, (byte)49, (byte)38, (byte)160, (byte)162, (byte)104, (byte)0
	};

	public static final SoundPlayer FRAMES_TAIL = new SoundPlayer( TAIL_BYTES );
	static {
		TAIL_BYTES = null;
	}

	private static byte[] ICON_LIFE_BYTES = {
		(byte)2, (byte)74, (byte)58, (byte)64, (byte)4, (byte)0, (byte)21, (byte)28, (byte)162, (byte)44, (byte)73, (byte)200, (byte)152, (byte)130, (byte)14, (byte)84,
		(byte)133, (byte)10, (byte)176, (byte)0
	};

	public static final SoundPlayer ICON_LIFE = new SoundPlayer( ICON_LIFE_BYTES );
	static {
		ICON_LIFE_BYTES = null;
	}

	private static byte[] ICON_WORM_BYTES = {
		(byte)2, (byte)74, (byte)58, (byte)64, (byte)4, (byte)0, (byte)21, (byte)34, (byte)130, (byte)117, (byte)37, (byte)66, (byte)20, (byte)35, (byte)68, (byte)145,
		(byte)162, (byte)139, (byte)192, (byte)0
	};

	public static final SoundPlayer ICON_WORM = new SoundPlayer( ICON_WORM_BYTES );
	static {
		ICON_WORM_BYTES = null;
	}

	private static byte[] ICON_ARMOUR_BYTES = {
		(byte)2, (byte)74, (byte)58, (byte)64, (byte)4, (byte)0, (byte)13, (byte)28, (byte)98, (byte)133, (byte)232, (byte)86, (byte)136, (byte)34, (byte)192, (byte)0
	};

	public static final SoundPlayer ICON_ARMOUR = new SoundPlayer( ICON_ARMOUR_BYTES );
	static {
		ICON_ARMOUR_BYTES = null;
	}

	/**
	 * Same bytes as ICON_ARMOUR_BYTES, so ICON_FREEZE and ICON_ARMOUR are separate objects built
	 * from equal data.
	 */
	private static byte[] ICON_FREEZE_BYTES = {
		(byte)2, (byte)74, (byte)58, (byte)64, (byte)4, (byte)0, (byte)13, (byte)28, (byte)98, (byte)133, (byte)232, (byte)86, (byte)136, (byte)34, (byte)192, (byte)0
	};

	public static final SoundPlayer ICON_FREEZE = new SoundPlayer( ICON_FREEZE_BYTES );
	static {
		ICON_FREEZE_BYTES = null;
	}

	private static byte[] SOUND_EAT_BYTES = {
		(byte)2, (byte)74, (byte)58, (byte)64, (byte)4, (byte)0, (byte)27, (byte)32, (byte)130, (byte)52, (byte)39, (byte)66, (byte)180, (byte)49, (byte)68, (byte)145,
		(byte)161, (byte)26, (byte)17, (byte)161, (byte)26, (byte)17, (byte)161, (byte)26, (byte)0, (byte)0
	};

	public static final SoundPlayer SOUND_EAT = new SoundPlayer( SOUND_EAT_BYTES );
	static {
		SOUND_EAT_BYTES = null;
	}

	/**
	 * Same bytes as SOUND_EAT_BYTES; SOUND_HIT is a separate SoundPlayer built from equal data.
	 */
	private static byte[] SOUND_HIT_BYTES = {
		(byte)2, (byte)74, (byte)58, (byte)64, (byte)4, (byte)0, (byte)27, (byte)32, (byte)130, (byte)52, (byte)39, (byte)66, (byte)180, (byte)49, (byte)68, (byte)145,
		(byte)161, (byte)26, (byte)17, (byte)161, (byte)26, (byte)17, (byte)161, (byte)26, (byte)0, (byte)0
	};

	public static final SoundPlayer SOUND_HIT = new SoundPlayer( SOUND_HIT_BYTES );
	static {
		SOUND_HIT_BYTES = null;
	}

	private static byte[] SOUND_DIE_BYTES = {
		(byte)2, (byte)74, (byte)58, (byte)64, (byte)4, (byte)0, (byte)11, (byte)34, (byte)130, (byte)52, (byte)41, (byte)66, (byte)181, (byte)0
	};

	public static final SoundPlayer SOUND_DIE = new SoundPlayer( SOUND_DIE_BYTES );
	static {
		SOUND_DIE_BYTES = null;
	}

	/**
	 * Same bytes as SOUND_DIE_BYTES, giving a second SoundPlayer built from equal data.
	 */
	private static byte[] SOUND_START_BYTES = {
		(byte)2, (byte)74, (byte)58, (byte)64, (byte)4, (byte)0, (byte)11, (byte)34, (byte)130, (byte)52, (byte)41, (byte)66, (byte)181, (byte)0
	};

	public static final SoundPlayer SOUND_START = new SoundPlayer( SOUND_START_BYTES );
	static {
		// The last clear in the class; after it, none of the byte fields here refers to an array.
		SOUND_START_BYTES = null;
	}

}
