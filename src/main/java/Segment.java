/*
 * Holds a point, an int length and a short ratio scaleNum/scaleDen, and supports cloning, copying,
 * and saving and loading all four fields through data streams.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Segment implements SaveableState {
	public final Vector3 point = new Vector3();
	public int length = 0;
	public short scaleNum = 1;
	public short scaleDen = 1;

	public Segment() {
	}

	public Segment( Vector3 position,  int len, int num, int den ) {
		point.copyFrom( (SaveableState) position );
		this.length = len;
		// Casting to short wraps values outside -32768 to 32767.
		scaleNum = (short) num;
		scaleDen = (short) den;
	}

	public SaveableState createInstance() {
		Segment copy = new Segment();
		copy.copyFrom( this );
		return copy;
	}

	public void copyFrom( SaveableState state ) {
		Segment source = (Segment) state;
		point.copyFrom( (SaveableState) source.point );
		this.length = source.length;
		scaleNum = source.scaleNum;
		scaleDen = source.scaleDen;
	}

	public void read( DataInputStream stream ) throws Exception {
		point.read( stream );
		// Fields are read in the order write uses them: point, int, short, short. Changing one
		// order without the other breaks saved data.
		length = stream.readInt();
		scaleNum = stream.readShort();
		scaleDen = stream.readShort();
	}

	public void write( DataOutputStream stream ) throws Exception {
		point.write( stream );
		stream.writeInt( length );
		stream.writeShort( scaleNum );
		stream.writeShort( scaleDen );
	}

}
