/*
 * Moves a scalar position along a Worm path each update, driven by velocity and acceleration, then
 * passes the position, the trail and the inherited offset to path.advance. At either end of the
 * path the mode wraps around, bounces back or stops. clearCache rewinds to the starting position.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Mover extends Node {
	public static final int MODE_WRAP = 1;
	public static final int MODE_BOUNCE = 2;
	public final SessionData trail = new SessionData();
	public final Worm path = new Worm();
	public int startPosition;
	public int position;
	public int velocity;
	public int acceleration;
	public byte mode;

	public Mover() {
		this(false);
	}

	private Mover(boolean relative) {
		super(relative);
	}

	public Mover(boolean relative, int position, int velocity, int acceleration, int mode) {
		super(relative);
		this.startPosition = position;
		this.position = position;
		this.velocity = velocity;
		this.acceleration = acceleration;
		this.mode = (byte) mode;
	}

	public void clearCache() {
		super.clearCache();
		position = startPosition;
	}

	public void update() {
		// Ends are tested on the position this step would reach, and a position equal to the path
		// length still counts as inside; only in-range steps apply acceleration, after moving.
		int newPosition = position + velocity;
		if (newPosition < 0) {
			switch (mode) {
				case MODE_WRAP:
					// Wrap carries the overshoot: position 2, velocity -5 and length 100 give 97.
					position = newPosition + path.getLength();
					break;
				case MODE_BOUNCE:
					position = 0;
					// Bounce turns acceleration back into the path; if there is acceleration,
					// velocity restarts from 0, and if not, velocity is reflected.
					acceleration = Math.abs(acceleration);
					if (acceleration != 0)
						velocity = 0;
					else
						velocity = Math.abs(velocity);
					break;
				default:
					// Outside wrap and bounce, the lower end zeroes velocity and acceleration,
					// while the upper end zeroes velocity only.
					position = 0;
					velocity = 0;
					acceleration = 0;
					break;
			}
		} else if (newPosition > path.getLength()) {
			switch (mode) {
				case MODE_WRAP:
					position = newPosition - path.getLength();
					break;
				case MODE_BOUNCE:
					position = path.getLength();
					acceleration = -Math.abs(acceleration);
					if (acceleration != 0)
						velocity = 0;
					else
						velocity = -Math.abs(velocity);
					break;
				default:
					position = path.getLength();
					velocity = 0;
					break;
			}
		} else {
			position += velocity;
			velocity += acceleration;
		}
		path.advance(position, trail, offset);
	}

	public SaveableState createInstance() {
		Mover that = new Mover(relative);
		that.copyFrom(this);
		return that;
	}

	public void copyFrom(SaveableState s) {
		super.copyFrom(s);
		Mover that = (Mover) s;
		this.trail.copyFrom(that.trail);
		this.path.copyFrom(that.path);
		this.startPosition = that.startPosition;
		this.position = that.position;
		this.velocity = that.velocity;
		this.acceleration = that.acceleration;
		this.mode = that.mode;
	}

	public void read(DataInputStream stream) throws Exception {
		super.read(stream);
		trail.read(stream);
		path.read(stream);
		startPosition = stream.readInt();
		position = stream.readInt();
		// Velocity and acceleration are saved as 16-bit values, so they keep their value across a
		// save only within short range.
		velocity = stream.readShort();
		acceleration = stream.readShort();
		mode = stream.readByte();
	}

	public void write(DataOutputStream stream) throws Exception {
		super.write(stream);
		trail.write(stream);
		path.write(stream);
		stream.writeInt(startPosition);
		stream.writeInt(position);
		stream.writeShort(velocity);
		stream.writeShort(acceleration);
		stream.writeByte(mode);
	}
}
