/*
 * Stores a worm as an ordered Vector of Segment points, where each point's length is the scaled
 * distance to the next point, the last point's length is 0, and totalLength caches their sum.
 * Insert, set and remove each finish by calling updateLength on the touched neighbours, which
 * keeps that sum right. advance maps a distance to a point, trimTo drops points from the end, and
 * draw renders the chain.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Worm extends Shape {
	private int totalLength;
	private final Vector segments = new Vector( 50, 50 );

	public Worm() {
		reset();
	}

	public void reset() {
		segments.removeAllElements();
		totalLength = 0;
	}

	public SaveableState createInstance() {
		Worm copy = new Worm();
		copy.copyFrom( this );
		return copy;
	}

	public void copyFrom( SaveableState state ) {
		Worm source = (Worm) state;
		this.totalLength = source.totalLength;
		GameUtil.copyVector( segments, source.segments );
	}

	public void read( DataInputStream stream ) throws Exception {
		totalLength = stream.readInt();
		GameUtil.readVector( segments, stream );
	}

	public void write( DataOutputStream stream ) throws Exception {
		stream.writeInt( totalLength );
		GameUtil.writeVector( segments, stream );
	}

	public int getLength() {
		return totalLength;
	}

	public int pointCount() {
		return segments.size();
	}

	public void fillPoint( int index,  Vector3 output ) {
		output.copyFrom( (SaveableState) segmentAt( index ).point );
	}

	// Finds the point at the given distance along the worm; the cursor caches the last segment found
	public boolean advance( int target,  SessionData cursor, Vector3 output ) {
		int count = segments.size();
		if ( count == 0 ) {
			return false;
		}
		// Distances outside 0 to totalLength return false and leave both output and cursor
		// untouched.
		if ( target < 0 || target > totalLength ) {
			return false;
		}
		if ( target == 0 || count == 1 ) {
			output.copyFrom( (SaveableState) segmentAt( 0 ).point );
			cursor.count = 0;
			cursor.total = 0;
			return true;
		}
		boolean done = target == totalLength;
		if ( !done && target < totalLength ) {
			// cursor.total is the distance at which segment cursor.count starts; the cursor steps
			// back until that start is at or before target, so a cursor left past target still
			// works.
			while ( cursor.count > 0 && cursor.total > target ) {
				--cursor.count;
				cursor.total -= segmentAt( cursor.count ).length;
			}
			Segment current = segmentAt( cursor.count );
			int index = cursor.total;
			int i = cursor.count + 1;
			// With lengths 10, 20, 0 and target 25, the first pass moves past 10, and the second
			// hits at offset 30 and interpolates points 2 and 1 with 5 and 20, leaving the cursor
			// at segment 1 with total 10.
			while ( i < count ) {
				Segment next = segmentAt( i );
				int offset = index + current.length;
				if ( target <= offset ) {
					output.interpolate(
						next.point, current.point,
						offset - target, current.length
					);
					cursor.count = i - 1;
					cursor.total = index;
					break;
				}
				index = offset;
				++i;
				current = next;
			}
			done = i >= count;
		}
		if ( done ) {
			output.copyFrom( (SaveableState) segmentAt( count - 1 ).point );
			// A single point has already returned, so count is at least 2 here; since the last
			// length is 0, totalLength minus this length is where the last real stretch starts.
			cursor.count = count - 2;
			cursor.total = totalLength - segmentAt( cursor.count ).length;
		}
		return true;
	}

	public boolean prepend( Vector3 position, int scaleNum, int scaleDen ) {
		int count = pointCount();
		if ( count == 0 ) {
			insertSegment( 0, position, scaleNum, scaleDen );
			return true;
		}
		boolean merged = false;
		// Returns false only when the new head matches the current one in x and y. Otherwise the
		// head changes, either moved in place when the offsetBy and centroid test passes or as a
		// new point in front.
		if ( !segmentAt( 0 ).point.equalsXY( position ) ) {
			if ( count > 1 ) {
				Vector3 centroid = centroid();
				if ( offsetBy( position ).isParallel( centroid ) ) {
					setSegment( 0, position, scaleNum, scaleDen );
					merged = true;
				}
			}
			if ( !merged ) {
				insertSegment( 0, position, scaleNum, scaleDen );
			}
			merged = true;
		}
		return merged;
	}

	private void updateLength( int index ) {
		int count = pointCount();
		// Out-of-range indices are ignored, which lets callers pass index - 1 for the first point.
		if ( index < 0 || index >= count ) {
			return;
		}
		if ( index < count - 1 ) {
			Segment current = segmentAt( index );
			Segment next = segmentAt( index + 1 );
			totalLength -= current.length;
			current.length = Vector3.distance( current.point, next.point );
			// Multiplies before dividing in int arithmetic: a distance of 10 with ratio 3/2 gives
			// 30 / 2 = 15. The result truncates, and a zero scaleDen would throw
			// ArithmeticException.
			current.length = current.length * current.scaleNum / current.scaleDen;
			totalLength += current.length;
		} else {
			Segment current = segmentAt( index );
			totalLength -= current.length;
			current.length = 0;
		}
	}

	public final void setSegment( int index, Vector3 position,
			int scaleNum, int scaleDen ) {
		Segment segment = segmentAt( index );
		segment.point.copyFrom( (SaveableState) position );
		segment.scaleNum = (short) scaleNum;
		segment.scaleDen = (short) scaleDen;
		updateLength( index - 1 );
		updateLength( index );
	}

	public void insertSegment( int index, Vector3 position,
			int scaleNum, int scaleDen ) {
		Segment segment = new Segment( position, 0, scaleNum, scaleDen );
		segments.insertElementAt( segment, index );
		updateLength( index - 1 );
		updateLength( index );
	}

	public void append( Vector3 position, int scaleNum, int scaleDen ) {
		insertSegment( pointCount(), position, scaleNum, scaleDen );
	}

	public void removeSegment( int index ) {
		Segment segment = segmentAt( index );
		totalLength -= segment.length;
		segments.removeElementAt( index );
		// The previous point now leads to the old next point, or becomes the last point and drops
		// to length 0.
		updateLength( index - 1 );
	}

	public void trimTo( int target ) {
		while ( true ) {
			int count = pointCount();
			if ( count < 2 ) {
				break;
			}
			Segment segment = segmentAt( count - 2 );
			// Dropping the last point zeroes the stretch before it, so the loop stops if that
			// would take the total below target. With lengths 10, 20, 0, target 8 removes one
			// point, leaving a total of 10, while target 12 removes none.
			if ( totalLength - segment.length < target ) {
				break;
			}
			removeSegment( count - 1 );
		}
	}

	public void draw( Graphics g,  int offsetX,  int offsetY, int color ) {
		GameUtil.setClip( g, GameConstants.BOUNDS );
		g.setColor( color );
		int count = pointCount();
		for ( int i = 1; i < count; ++i ) {
			Vector3 from = pointAt( i - 1 );
			Vector3 to = pointAt( i );
			// Blue rises along the worm: with 4 points the lines get 63, 127 and 191. A single
			// point draws nothing, and the last point gets no square.
			g.setColor( 0, 0, i * 255 / count );
			g.drawLine(
				from.x + offsetX,
				from.y + offsetY,
				to.x + offsetX,
				to.y + offsetY
			);
			g.drawRect(
				from.x - 1 + offsetX,
				from.y - 1 + offsetY,
				3,
				3
			);
		}
	}

	private final Segment segmentAt( int index ) {
		return (Segment) segments.elementAt( index );
	}

}
