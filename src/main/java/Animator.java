/*
 * Picks and caches a directional image frame for a sprite whose rotation settings come from
 * GameConstants.SPRITE_TABLE, then forwards sizing, timing and drawing to that cached ImageSprite.
 * Every angle change, copy or load passes through updateGeometry, which turns the angle into a
 * frame index and a quarter-turn orientation. onTimer can spin the angle by angleStep per tick,
 * forever or for a fixed count, before delegating.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public class Animator extends SpriteBase {
	public static final Animator create(int src, int dst) {
		return createWithOffset(src, dst, 0);
	}

	/**
	 * Table column 3 sets the turning direction and column 2 the base phase; dst becomes the
	 * starting angle and off the transform handed to the superclass.
	 */
	public static final Animator createWithOffset(int src, int dst, int off) {
		boolean clockwise = GameConstants.SPRITE_TABLE[src][3] != 0;
		short ofs = GameConstants.SPRITE_TABLE[src][2];
		return new Animator(src, clockwise, ofs, dst, true, 1, 1, off);
	}

	public short tableIndex;
	private short phase = 0;
	private boolean clockwise = true;
	private short angle = 0;
	public short angleStep = 0;
	public short loopCounter = 0;
	/**
	 * -1 spins every tick, a positive value spins that many ticks, and 0 or any other negative
	 * value does not spin.
	 */
	public short loopLimit = -1;
	private boolean flipped;
	private short radius;
	private short scale;
	/**
	 * A new instance starts at -1, so its first updateGeometry always builds a delegate.
	 */
	private short lastIndex = -1;
	private short lastPhase = -1;

	private SpriteBase delegate = null;

	public Animator() {
	}

	public Animator(int tableIndex, boolean clockwise, int phase, int angle, boolean flipped, int radius, int scale) {
		this(tableIndex, clockwise, phase, angle, flipped, radius, scale, 0);
	}

	public Animator(int tableIndex, boolean clockwise, int phase, int angle, boolean flipped, int radius, int scale, int transform) {
		super(transform);
		this.tableIndex = (short) tableIndex;
		this.clockwise = clockwise;
		this.phase = (short) phase;
		this.angle = (short) angle;
		this.flipped = flipped;
		this.radius = (short) radius;
		this.scale = (short) scale;
		updateGeometry();
	}

	public final boolean isFinished() {
		return true;
	}

	public final int getAngle() {
		return angle;
	}

	/**
	 * The angle is stored reduced to 0..359, so 350 plus a step of 20 becomes 10; the check
	 * compares the raw value, so a full turn still reaches updateGeometry, whose cache then skips
	 * the rebuild.
	 */
	public final void onCommand(int newAngle) {
		if (angle != newAngle) {
			angle = (short) (int) MathUtil.positiveMod(newAngle, 360);
			updateGeometry();
		}
	}

	/**
	 * Only rows of type 2 (column 1) with a positive page count in column 6 produce a delegate,
	 * and the delegating methods below need one to exist.
	 */
	private void updateGeometry() {
		try {
			final short[] dst = GameConstants.SPRITE_TABLE[tableIndex];
			switch (dst[1]) {
				case 2: {
					final short imageX = dst[4];
					final short imageY = dst[5];
					final short pages = dst[6];
					if (pages > 0) {
						int fi = -1;
						int ai = -1;
						int index = -1;
						int adjustedPhase = -1;
						try {
							// pages << 2 splits the circle into four quadrants of pages frames
							// each; with pages 2 and angle minus phase of 30, adjustedAngle gives
							// 1, so index is 1 and the clockwise quadrant angle is 0, while a
							// result of 2 gives index 0 and 270.
							final int wholeAngle = MathUtil.adjustedAngle(pages << 2, phase, angle, clockwise);
							index = wholeAngle % pages;
							final short quadrantAngle = MathUtil.quadrantAngle(wholeAngle, pages, clockwise);
							adjustedPhase = GameUtil.addAngles(transform, quadrantAngle);
							// only rebuild the image sprite when frame or orientation changed
							if (lastIndex != index || lastPhase != adjustedPhase) {
								delegate = new ImageSprite(imageX, imageY + index, adjustedPhase);
								lastIndex = (short) index;
								lastPhase = (short) adjustedPhase;
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public int getWidth() {
		return delegate.getWidth();
	}

	public int getHeight() {
		return delegate.getHeight();
	}

	public boolean isInteractive() {
		return delegate.isInteractive();
	}

	/**
	 * With loopLimit 3 the angle turns on three ticks; on the fourth both counters reset to 0,
	 * which stops spinning until loopLimit is set again.
	 */
	public boolean onTimer(long time) {
		if (loopLimit == -1) {
			onCommand(angle + angleStep);
		} else if (loopLimit > 0) {
			if (loopCounter < loopLimit) {
				onCommand(angle + angleStep);
				loopCounter++;
			} else {
				loopCounter = loopLimit = 0;
			}
		}
		return delegate.onTimer(time);
	}

	public boolean drawClipped(Graphics g, int x, int y, Rect clip) {
		return delegate.drawClipped(g, x, y, clip);
	}

	public SaveableState createInstance() {
		Animator that = new Animator();
		that.copyFrom(this);
		return that;
	}

	public void copyFrom(SaveableState s) {
		super.copyFrom(s);
		Animator that = (Animator) s;
		this.tableIndex = that.tableIndex;
		this.clockwise = that.clockwise;
		this.phase = that.phase;
		this.angle = that.angle;
		this.angleStep = that.angleStep;
		this.loopCounter = that.loopCounter;
		this.loopLimit = that.loopLimit;
		this.flipped = that.flipped;
		this.radius = that.radius;
		this.scale = that.scale;
		updateGeometry();
	}

	/**
	 * Reads in the order write emits; the delegate is not stored but rebuilt at the end.
	 */
	public void read(DataInputStream stream) throws Exception {
		super.read(stream);
		tableIndex = stream.readShort();
		clockwise = stream.readBoolean();
		phase = stream.readShort();
		angle = stream.readShort();
		angleStep = stream.readShort();
		loopCounter = stream.readShort();
		loopLimit = stream.readShort();
		flipped = stream.readBoolean();
		radius = stream.readShort();
		scale = stream.readShort();
		updateGeometry();
	}

	public void write(DataOutputStream stream) throws Exception {
		super.write(stream);
		stream.writeShort(tableIndex);
		stream.writeBoolean(clockwise);
		stream.writeShort(phase);
		stream.writeShort(angle);
		stream.writeShort(angleStep);
		stream.writeShort(loopCounter);
		stream.writeShort(loopLimit);
		stream.writeBoolean(flipped);
		stream.writeShort(radius);
		stream.writeShort(scale);
	}
}
