/*
 * Abstract source of indexed points that also saves itself; subclasses fill a supplied vector for
 * each index, and pointAt wraps that in a new Vector3 on each call.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public abstract class Shape implements SaveableState {
	public abstract int pointCount();

	public abstract void fillPoint(int index, Vector3 point);

	public final Vector3 pointAt(int index) {
		Vector3 v = new Vector3();
		fillPoint(index, v);
		return v;
	}

	public final Vector3 centroid() {
		// With fewer than two points (one for offsetBy) the result is a zero vector.
		return pointCount() > 1 ? Vector3.sum(pointAt(0), pointAt(1)) : new Vector3();
	}

	public final Vector3 offsetBy(Vector3 offset) {
		return pointCount() > 0 ? Vector3.sum(offset, pointAt(0)) : new Vector3();
	}

	public abstract void write(DataOutputStream stream) throws Exception;

	public abstract void read(DataInputStream stream) throws Exception;

	public abstract SaveableState createInstance();
}
