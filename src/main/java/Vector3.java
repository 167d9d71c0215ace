/*
 * Mutable integer 3-vector that serves as both a point and a bound, with in-place arithmetic,
 * clamping and persistence as three ints. equalsXY, isParallel, maxAbs, distance and magnitude
 * look only at x and y.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Vector3 implements SaveableState {
	public static final Vector3 minValue() {
		return new Vector3(Integer.MIN_VALUE);
	}

	public static final Vector3 maxValue() {
		return new Vector3(Integer.MAX_VALUE);
	}

	public int x, y, z;

	public Vector3() {
		this(0, 0, 0);
	}

	public Vector3(int scalar) {
		this(scalar, scalar, scalar);
	}

	public Vector3(Vector3 that) {
		this(that.x, that.y, that.z);
	}

	public Vector3(int x, int y, int z) {
		set(x, y, z);
	}

	public final void reset() {
		set(0, 0, 0);
	}

	public final void setXY(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void setAll(int scalar) {
		set(scalar, scalar, scalar);
	}

	public final void set(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public boolean isZero() {
		return x == 0 && y == 0 && z == 0;
	}

	public boolean equalsXY(Vector3 v) {
		return x == v.x && y == v.y;
	}

	public final void add(Vector3 v) {
		x += v.x;
		y += v.y;
		z += v.z;
	}

	/**
	 * Wraps each component into 0..N-1: 350 plus 20 with N 360 gives 10.
	 */
	public final void addClamped(Vector3 v, int N) {
		x = (int) MathUtil.positiveMod(x + v.x, N);
		y = (int) MathUtil.positiveMod(y + v.y, N);
		z = (int) MathUtil.positiveMod(z + v.z, N);
	}

	public final void subtract(Vector3 v) {
		x -= v.x;
		y -= v.y;
		z -= v.z;
	}

	/**
	 * True only for the same xy direction: (2,4) against (1,2) is true, against (-1,-2) it is
	 * false, and a zero xy vector is never parallel.
	 */
	public boolean isParallel(Vector3 v) {
		if (x == 0 && y == 0) {
			return false;
		} else if (x == 0) {
			return v.x == 0 && v.y * y > 0;
		} else if (y == 0) {
			return v.y == 0 && v.x * x > 0;
		} else {
			return v.x * y == v.y * x && v.x * x > 0;
		}
	}

	public final int maxAbs() {
		return Math.max(Math.abs(x), Math.abs(y));
	}

	public static final int distance(Vector3 a, Vector3 b) {
		return MathUtil.hypot(Math.abs(a.x - b.x), Math.abs(a.y - b.y));
	}

	public final int magnitude() {
		return MathUtil.hypot(Math.abs(x), Math.abs(y));
	}

	/**
	 * Blends linearly by time over maxTime: start 0, end 10, time 3 and maxTime 10 give 3; maxTime
	 * 0 copies start.
	 */
	public final void interpolate(Vector3 start, Vector3 end, int time, int maxTime) {
		if (maxTime == 0) {
			copyFrom(start);
		} else {
			int rest = maxTime - time;
			x = (start.x * rest + end.x * time) / maxTime;
			y = (start.y * rest + end.y * time) / maxTime;
			z = (start.z * rest + end.z * time) / maxTime;
		}
	}

	public SaveableState createInstance() {
		Vector3 that = new Vector3();
		that.copyFrom(this);
		return that;
	}

	public void copyFrom(SaveableState s) {
		this.x = (int) ((Vector3) s).x;
		this.y = (int) ((Vector3) s).y;
		this.z = (int) ((Vector3) s).z;
	}

	/**
	 * Reads x, y, z in the order write emits them.
	 */
	public void read(DataInputStream stream) throws Exception {
		x = stream.readInt();
		y = stream.readInt();
		z = stream.readInt();
	}

	public void write(DataOutputStream stream) throws Exception {
		stream.writeInt(x);
		stream.writeInt(y);
		stream.writeInt(z);
	}

	public static final Vector3 sum(Vector3 a, Vector3 b) {
		Vector3 v = new Vector3();
		v.copyFrom(a);
		v.subtract(b);
		return v;
	}

	public final void clampBetween(Vector3 lowerBound, Vector3 upperBound) {
		x = (int) MathUtil.clamp(x, lowerBound.x, upperBound.x);
		y = (int) MathUtil.clamp(y, lowerBound.y, upperBound.y);
		z = (int) MathUtil.clamp(z, lowerBound.z, upperBound.z);
	}

	/**
	 * Applies MathUtil.advanceClamped on each axis, where v sets only the direction of each step.
	 */
	public final void advanceClamped(Vector3 v, Vector3 accel, Vector3 lowerBound, Vector3 upperBound) {
		x = (int) MathUtil.advanceClamped(x, v.x, accel.x, lowerBound.x, upperBound.x);
		y = (int) MathUtil.advanceClamped(y, v.y, accel.y, lowerBound.y, upperBound.y);
		z = (int) MathUtil.advanceClamped(z, v.z, accel.z, lowerBound.z, upperBound.z);
	}

	public String toString() {
		return "(" + x + "," + y + "," + z + ")";
	}
}
