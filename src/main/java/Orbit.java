/*
 * Drives a Node's offset as the sine of a per-axis phase in degrees, scaled by a per-axis
 * amplitude held in speed. Each update advances phase by period modulo 360 and speed by offset2,
 * clamps both to their bounds, then recomputes all three offset axes.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Orbit extends Node {
	public final Vector3 phase = new Vector3();
	public final Vector3 phaseMin = Vector3.minValue();
	public final Vector3 phaseMax = Vector3.maxValue();
	public final Vector3 speed = new Vector3();
	public final Vector3 speedMin = Vector3.minValue();
	public final Vector3 speedMax = Vector3.maxValue();
	public final Vector3 period = new Vector3();
	public final Vector3 offset2 = new Vector3();

	public Orbit() {
		this(false);
	}

	public Orbit(boolean relative) {
		super(relative);
	}

	public void update() {
		if (!period.isZero())
			phase.addClamped(period, 360);
		phase.clampBetween(phaseMin, phaseMax);
		if (!offset2.isZero())
			speed.add(offset2);
		speed.clampBetween(speedMin, speedMax);
		// Phase 90 with speed 50 gives 50, and phase 0 gives 0.
		offset.x = (int) MathUtil.sinScaled(MathUtil.degreesToRadians(phase.x), speed.x);
		offset.y = (int) MathUtil.sinScaled(MathUtil.degreesToRadians(phase.y), speed.y);
		offset.z = (int) MathUtil.sinScaled(MathUtil.degreesToRadians(phase.z), speed.z);
	}

	public SaveableState createInstance() {
		Orbit that = new Orbit(relative);
		that.copyFrom(this);
		return that;
	}

	/**
	 * Follows the read and write order, where period comes before speed, unlike the declarations.
	 */
	public void copyFrom(SaveableState s) {
		super.copyFrom(s);
		Orbit that = (Orbit) s;
		this.phase.copyFrom(that.phase);
		this.phaseMin.copyFrom(that.phaseMin);
		this.phaseMax.copyFrom(that.phaseMax);
		this.period.copyFrom(that.period);
		this.speed.copyFrom(that.speed);
		this.speedMin.copyFrom(that.speedMin);
		this.speedMax.copyFrom(that.speedMax);
		this.offset2.copyFrom(that.offset2);
	}

	public void read(DataInputStream stream) throws Exception {
		super.read(stream);
		phase.read(stream);
		phaseMin.read(stream);
		phaseMax.read(stream);
		period.read(stream);
		speed.read(stream);
		speedMin.read(stream);
		speedMax.read(stream);
		offset2.read(stream);
	}

	public void write(DataOutputStream stream) throws Exception {
		super.write(stream);
		phase.write(stream);
		phaseMin.write(stream);
		phaseMax.write(stream);
		period.write(stream);
		speed.write(stream);
		speedMin.write(stream);
		speedMax.write(stream);
		offset2.write(stream);
	}
}
