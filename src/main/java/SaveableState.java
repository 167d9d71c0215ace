/*
 * Contract for state that can clone itself and round-trip through data streams.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public interface SaveableState {
    SaveableState createInstance();

    void read(DataInputStream stream) throws Exception;

    void write(DataOutputStream stream) throws Exception;
}
