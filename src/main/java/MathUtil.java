/*
 * Integer-only math helpers: angles are whole degrees or radians scaled by a million, and sine,
 * square root and arctangent come from a series, Newton steps and a table search. The random
 * source is seeded from the clock when the class loads.
 */
import java.util.Random;

public class MathUtil {
	private static Random random = new java.util.Random(System.currentTimeMillis());

	public static int randomUpTo(int maxValue) {
		// Returns 0 to maxValue inclusive, and 0 when maxValue is not positive.
		return maxValue <= 0 ? 0 : (random.nextInt() & 0x7FFFFFFF) % (maxValue + 1);
	}

	public static final long MICRO = 1000000;

	public static final long TRILLION = 1000000000000L;

	public static final long PI_MICRO = 3141592;

	public static final long THREE_HALF_PI_MICRO = 4712388;

	public static final long TWO_PI_MICRO = 6283184;

	public static final long HALF_PI_MICRO = 1570796;

	public static final long signum(long n) {
		if (n < 0)
			return -1;
		else if (n > 0)
			return +1;
		else
			return 0;
	}

	public static long clamp(long n, long min, long max) {
		if (n < min)
			return min;
		else if (n > max)
			return max;
		else
			return n;
	}

	public static final long towardZero(long n, long step) {
		if (n > 0)
			return Math.max(0, n - step);
		else if (n < 0)
			return Math.min(0, n + step);
		else
			return n;
	}

	/**
	 * With zero speed n decays toward 0 by the acceleration without crossing it (5 with step 3
	 * gives 2, then 0); otherwise it steps in speed's direction and is clamped.
	 */
	public static final long advanceClamped(long n, long speed, long accleration, long min, long max) {
		if (speed == 0) {
			return towardZero(n, accleration);
		} else {
			return clamp(n + signum(speed) * accleration, min, max);
		}
	}

	/**
	 * Result is in 0..mod-1: -30 mod 360 gives 330, and -360 gives a computed 360 that is mapped
	 * back to 0.
	 */
	public static final long positiveMod(long n, long mod) {
		if (n >= 0) {
			return n % mod;
		} else {
			long m = mod - (-n % mod);
			return m == mod ? 0 : m;
		}
	}

	// Newton iteration starting from the given root estimate
	public static final long sqrt(long n, long root) {
		// Stops when a step moves the estimate by less than 2, or at once if the estimate is not
		// positive; n 25 from root 5 ends after one step at 5.
		for (;;) {
			if (root <= 0)
				break;
			long r = (root + n / root) / 2;
			long d = r < root ? root - r : r - root;
			root = r;
			if (d < 2) {
				break;
			}
		}
		return root;
	}

	public static final long degreesToRadians(int degrees) {
		// Adding 179 before dividing rounds any remainder up; 90 degrees gives 1570796, equal to
		// HALF_PI_MICRO.
		return ((degrees * PI_MICRO) + 179) / 180;
	}

	public static final long sinScaled(final long radians, final long scale) {
		// micro - radians to -1...+1
		long x = positiveMod(radians, TWO_PI_MICRO);
		// Folding into 0..π/2 keeps x*x*x under about 3.9e18, inside long range; angles past π get
		// their sign back at the end.
		boolean reverse = x > PI_MICRO;
		if (x >= THREE_HALF_PI_MICRO) {
			x = TWO_PI_MICRO - x;
		} else if (x >= PI_MICRO) {
			x -= PI_MICRO;
		} else if (x >= HALF_PI_MICRO) {
			x = PI_MICRO - x;
		}
		long xx = (-x * x);
		long s = x;
		int counter = 2;
		long ofs = counter * (counter + 1);
		// s = s - x * x * x / 6
		// s = s - x * x * x * x * x / 120
		while (x != 0) {
			// Each term is the previous one times -x²/(n(n+1)), with TRILLION removing the two
			// extra micro factors; the loop ends once a term truncates to zero.
			x = xx * x / ofs / (TRILLION);
			s += x;
			counter += 2;
			ofs = counter * (counter + 1);
		}
		// Adding MICRO-1 makes a positive product round up.
		return (((reverse ? -s : s) * scale) + (MICRO - 1)) / MICRO;
	}

	private static final short[] ANGLE_TABLE = { 0, 87, 262, 437, 612, 787, 963, 1139, 1317, 1495, 1673, 1853, 2035, 2217, 2401, 2586, 2773, 2962, 3153, 3346, 3541, 3739, 3939, 4142, 4348, 4557, 4770, 4986, 5206, 5430, 5658, 5890, 6128, 6371, 6619, 6873, 7133, 7400, 7673, 7954, 8243, 8541, 8847, 9163, 9490, 9827, 10000 };

	/**
	 * Callers pass the larger magnitude as adj, so ratio is at most 10000 and the search keeps it
	 * between ANGLE_TABLE[a] and ANGLE_TABLE[b], returning a as degrees.
	 */
	private static final int angleFromRatio(int adj, int opp) {
		if (opp == 0) {
			return 0;
		} else if (adj == opp) {
			return 45;
		} else {
			int ratio = (10000 * opp) / adj;
			int a = 0;
			int b = ANGLE_TABLE.length - 1;
			while (true) {
				int middle = (a + b) / 2;
				if (ratio <= ANGLE_TABLE[middle]) {
					b = middle;
				} else {
					a = middle;
				}
				if (a >= b - 1) {
					break;
				}
			}
			return a;
		}
	}

	/**
	 * Returns degrees counterclockwise from positive x, in 0..360; x -5, y 5 gives 90 + 45 = 135,
	 * and (0, 0) falls through to the last branch and gives 270.
	 */
	public static final int atan2Degrees(int x, int y) {
		int absX = Math.abs(x);
		int absY = Math.abs(y);
		if (x > 0 && y >= 0) {
			// Q1
			if (absX >= absY) {
				return angleFromRatio(absX, absY);
			} else {
				return 90 - angleFromRatio(absY, absX);
			}
		} else if (x <= 0 && y > 0) {
			// Q2
			if (absX <= absY) {
				return 90 + angleFromRatio(absY, absX);
			} else {
				return 180 - angleFromRatio(absX, absY);
			}
		} else if (x < 0 && y <= 0) {
			// Q3
			if (absX >= absY) {
				return 180 + angleFromRatio(absX, absY);
			} else {
				return 270 - angleFromRatio(absY, absX);
			}
		} else {
			// Q4
			if (absX <= absY) {
				return 270 + angleFromRatio(absY, absX);
			} else {
				return 360 - angleFromRatio(absX, absY);
			}
		}
	}

	public static final int hypot(int a, int b) {
		int m = a + b;
		if (a == 0 || b == 0) {
			return m;
		} else {
			// A zero side returns the other; otherwise Newton starts at (a+b+max)/2, so 3 and 4
			// start at 5 and return 5.
			return (int) sqrt(a * a + b * b, (a + b + Math.max(a, b)) / 2);
		}
	}

	public static final short[] QUADRANT_ANGLES = { 0, 270, 180, 90 };

	public static final short quadrantAngle(int index, int pages, boolean clockwise) {
		return clockwise ? QUADRANT_ANGLES[index / pages] : QUADRANT_ANGLES[3 - index / pages];
	}

	public static final int adjustedAngle(int pages, int phase, int angle, boolean clockwise) {
		// Adding 180 / pages shifts by half a sector, so the result rounds to the nearest sector.
		int d = angle - phase;
		return clockwise ? (int) (MathUtil.positiveMod(+d + 180 / pages, 360) * pages / 360) : (int) (MathUtil.positiveMod(-d + 180 / pages, 360) * pages / 360);
	}
}
