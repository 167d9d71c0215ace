/*
 * Abstract relative Node that holds bounds, an offset, a scale and a factor as Vector3 values, and
 * can clamp a parent vector supplied from outside into its bounds. Subclasses supply isActive and
 * update. Copying, reading and writing handle the vectors in one fixed order and leave the parent
 * reference out.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public abstract class Body extends Node {
	public Vector3 parent;
	/**
	 * Bounds and limits default to the full int range, so clamping against them changes nothing
	 * until they are narrowed.
	 */
	public final Vector3 lowerBound = Vector3.minValue();
	public final Vector3 upperBound = Vector3.maxValue();
	public final Vector3 offset3 = new Vector3();
	public final Vector3 lowerLimit = Vector3.minValue();
	public final Vector3 upperLimit = Vector3.maxValue();
	public final Vector3 lowerScale = Vector3.minValue();
	public final Vector3 upperScale = Vector3.maxValue();
	public final Vector3 scale = new Vector3();
	public final Vector3 factor = new Vector3(1);

	public Body() {
		this(null);
	}

	public Body(Vector3 parent) {
		super(true);
		this.parent = parent;
	}

	/**
	 * Without a parent this does nothing.
	 */
	public final void clampToParent() {
		if (parent != null)
			parent.clampBetween(lowerBound, upperBound);
	}

	/**
	 * Only offset3 and scale are zeroed; bounds, limits and factor keep their values.
	 */
	public final void clearCache() {
		super.clearCache();
		offset3.reset();
		scale.reset();
	}

	public final void setScale(int x, int y) {
		scale.x = x;
		scale.y = y;
	}

	public abstract boolean isActive();

	public abstract void update();

	public final void copyFrom(SaveableState s) {
		super.copyFrom(s);
		Body that = (Body) s;
		this.lowerBound.copyFrom(that.lowerBound);
		this.upperBound.copyFrom(that.upperBound);
		this.offset3.copyFrom(that.offset3);
		this.lowerLimit.copyFrom(that.lowerLimit);
		this.upperLimit.copyFrom(that.upperLimit);
		this.lowerScale.copyFrom(that.lowerScale);
		this.upperScale.copyFrom(that.upperScale);
		this.scale.copyFrom(that.scale);
		this.factor.copyFrom(that.factor);
	}

	/**
	 * Must read in the same order write emits.
	 */
	public final void read(DataInputStream stream) throws Exception {
		super.read(stream);
		lowerBound.read(stream);
		upperBound.read(stream);
		offset3.read(stream);
		lowerLimit.read(stream);
		upperLimit.read(stream);
		lowerScale.read(stream);
		upperScale.read(stream);
		scale.read(stream);
		factor.read(stream);
	}

	public final void write(DataOutputStream stream) throws Exception {
		super.write(stream);
		lowerBound.write(stream);
		upperBound.write(stream);
		offset3.write(stream);
		lowerLimit.write(stream);
		upperLimit.write(stream);
		lowerScale.write(stream);
		upperScale.write(stream);
		scale.write(stream);
		factor.write(stream);
	}
}
