import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Saves and loads Savable objects in the Record Management System.
 */
public class RecordStorage {

    // +++ Private data

    /**
     * The entity with which all records belong.
     */
    private String _storeName;
    
    /**
     * Easy access to the MIDlet.<br>
     */
    private BatteryMIDlet _midlet;
    
    /**
     * Maintained access to persistent memory.
     */
    private RecordStore _recordStore;
    
    /**
     * Stuff that should be encoded.
     */
    private Vector _savables;
    
    // +++ Construction
    
    /**
     * Constructor initializes a non-open store.
     */
    public RecordStorage(BatteryMIDlet m, String name) {
        
        _midlet = m;
        // The vector starts at capacity 1 and grows by 1, since only a few savables are expected.
        _savables = new Vector(1, 1);
        _storeName = name;
        
    }
    
    // +++ Code accessible to other classes
    
    /**
     * Call at least once before saveAll or loadAll.
     * @param s something that knows how to persist itself to a stream
     */
    protected void addSavable(Savable s) {
        _savables.addElement(s);
    }
    
    /**
     * Open the record store if not already open.
     * @param createIfNecessary
     * @throws RecordStoreException
     * @throws RecordStoreFullException
     * @throws RecordStoreNotFoundException
     */
    protected void openStore(boolean createIfNecessary) throws
        RecordStoreException, 
        RecordStoreFullException, 
        RecordStoreNotFoundException {
        
        // Opening is idempotent; an already open store is reused.
        if (_recordStore == null) {
            
            _recordStore = RecordStore.openRecordStore(_storeName, 
                    createIfNecessary);
            
        } 
    }
    
    /**
     * Closes the record store.
     * @throws RecordStoreNotOpenException
     * @throws RecordStoreException
     */
    protected void closeStore() throws
        RecordStoreNotOpenException, 
        RecordStoreException {
        if (_recordStore != null) {
            _recordStore.closeRecordStore();
            // The reference is cleared so that the next openStore opens the store again.
            _recordStore = null;
        }
    }
    
    /**
     * Reads all records and hands each one to the Savable
     * with the matching type id.
     */
    protected void loadAll() {

        int i, recordIndex;
        // A 100-byte buffer suits small settings records; larger ones trigger the resize below.
        byte[] record = new byte[100];
        int byteLength;
        // type starts as '*' so the error text shows it when no record was read.
        byte type = (byte)'*';
        
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));
        
        Savable savable;
        RecordEnumeration recordNumEnum = null;
        int savablesSize;
        
        try {
            
            savablesSize = _savables.size();
            // false: a missing store throws RecordStoreNotFoundException, which is treated as no
            // saved data.
            openStore(false);
            recordNumEnum = _recordStore.enumerateRecords(null, null, false);
            
            while (recordNumEnum.hasNextElement()) {
            
                recordIndex = recordNumEnum.nextRecordId();
                byteLength = _recordStore.getRecordSize(recordIndex);
                
                // Grow the buffer if the record does not fit
                if (byteLength > record.length) {

                    // The buffer is regrown with 100 spare bytes, and a new stream is made because
                    // the old one wraps the old array.
                    record = new byte[byteLength + 100];
                    dis = new DataInputStream(new ByteArrayInputStream(record));
                    
                }

                // Copy the record to the start of the buffer
                _recordStore.getRecord(recordIndex, record, 0);
                
                // Read again from the start of the buffer
                dis.reset();
                // The first byte of every record is the owner's type id, as written by writeState.
                type = dis.readByte();
            
                // Note we use a designated type id (not a serial #) to
                // associate records with their savables.
                for (i = 0; i < savablesSize; i++) {
                    savable = (Savable)_savables.elementAt(i);
                    // Records with no matching savable are skipped; only the first match reads a
                    // record.
                    if (savable != null && savable.getTypeId() == type) {
                        savable.readState(dis);
                        break;
                    }
                }
            }
            
        } catch (RecordStoreNotFoundException e) {
            // No saved data yet.
            
        } catch (Exception e) {
            // Error code 300 marks load failures; the type shows which record was being read.
            _midlet.setPendingError(
                LocaleStrings.getString(LocaleStrings.exceptionTitle), 
                e.toString() + ":type=" + type, 300);
            
        } finally {
            
            try {
                if (recordNumEnum != null) recordNumEnum.destroy();
                if (dis != null) dis.close();
                closeStore();
            } catch (Exception e) {
                _midlet.setPendingError(
                    LocaleStrings.getString(LocaleStrings.exceptionTitle), 
                    e.toString(), 310);
            }

            dis = null;
            
        }
    }
    
    /**
     * Deletes the store and writes one record per Savable.
     */
    protected void saveAll() {

        try {
            // The whole store is deleted first so that each save leaves exactly one record per
            // savable.
            RecordStore.deleteRecordStore(_storeName);
        } catch (RecordStoreNotFoundException e) {
            // skip if nothing there in the first place
        } catch (RecordStoreException e) {
                _midlet.reportError(
                    LocaleStrings.getString(LocaleStrings.exceptionTitle), 
                    e.toString(), 404);
        }

        ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(byteArrayStream);
        
        try {
            
            // A new store is created because the old one was just deleted.
            openStore(true); // true: if data not exist, create it
            
            int size = _savables.size();
            for (int i = 0; i < size; i++) {
                Savable savable = (Savable)_savables.elementAt(i);
                if (savable != null) {
                    // All savables share one buffer; writeRecord empties it after each, so records
                    // never mix.
                    writeRecord(savable.writeState(dos), dos, byteArrayStream);
                }
            }
            
        } catch (Exception e) {
            // Error code 400 marks save failures and is shown at once.
            _midlet.reportError(
                    LocaleStrings.getString(LocaleStrings.exceptionTitle), 
                    e.toString(), 400);
        } finally {
            
            try {
                if (byteArrayStream != null) byteArrayStream.close();
                if (dos != null) dos.close();
                closeStore();
            } catch (Exception e) {
                _midlet.setPendingError(
                    LocaleStrings.getString(LocaleStrings.exceptionTitle), 
                    e.toString(), 410);
            }

            byteArrayStream = null;
            dos = null;
            
        }
    }
    
    // +++ Private helper methods
    
    /**
     * Commit the buffered bytes as a new record and reset the buffer.
     * @param commit whether to commit this or not
     * @param dos is still valid and writeable (please leave that way)
     * @param byteArrayStream bytes
     * @return the record index, or -1 if nothing was added
     */
    private int writeRecord(boolean commit, DataOutputStream dos, 
            ByteArrayOutputStream byteArrayStream) throws
            RecordStoreNotOpenException, 
            RecordStoreException,
            IOException {
        
        int result = -1;
        
        dos.flush();
        // A savable that returns false adds no record, but its bytes are still discarded by the
        // reset below.
        if (commit) {
            byte[] dataRecord = byteArrayStream.toByteArray();
            result = _recordStore.addRecord(dataRecord, 0, dataRecord.length);
            dataRecord = null;
        }
        byteArrayStream.reset();
        
        return result;
        
    }
    
}
