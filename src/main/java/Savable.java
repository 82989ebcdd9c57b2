import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Something that can save its state to and load it from the record store.
 */
public interface Savable {
    
    /**
     * For record store I/O.
     * @return a <b>hardcoded</b> type id.
     */
    public byte getTypeId();
    
    /**
     * Writes the state to the DataOutputStream specified as a parameter.
     * <br><b>Do a Savable#getTypeId() write at beginning to identify each chunk.
     * </b>
     * @param outputStream
     * @return whether something was written
     * @throws IOException
     */
    public boolean writeState(DataOutputStream outputStream) throws IOException;
    
    /**
     * Reads the state from the DataInputStream specified as a parameter.
     * @param inputStream the type id has already been read from it
     * @throws IOException any read error
     */
    public void readState(DataInputStream inputStream) throws IOException;
    
}
