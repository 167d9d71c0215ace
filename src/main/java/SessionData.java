/*
 * Keeps an optional Vector3 payload with count and total, and moves all three together by copy or
 * stream. reset sets the payload to null and both counts to 0.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class SessionData implements SaveableState {
    public Vector3 payload;

    public int count;
    public int total;

    public SessionData() {
        reset();
    }

    public void reset() {
        payload = null;
        count = 0;
        total = 0;
    }

    public SaveableState createInstance() {
        SessionData copy = new SessionData();
        copy.copyFrom(this);
        return copy;
    }

    public void copyFrom(SaveableState other) {
        SessionData source = (SessionData) other;
        payload = (Vector3) GameUtil.copyObject(source.payload);
        count = source.count;
        total = source.total;
    }

    public void read(DataInputStream stream) throws Exception {
        // Reads back in the order write emits: payload, count, total.
        payload = (Vector3) GameUtil.readObject(stream);
        count = stream.readInt();
        total = stream.readInt();
    }

    public void write(DataOutputStream stream) throws Exception {
        GameUtil.writeObject(payload, stream);
        stream.writeInt(count);
        stream.writeInt(total);
    }
}
