package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

// Opens the named record stores and writes the settings record.
public class RecordStoreDb {

  public RecordStore openStore(String name) throws Exception {
    // true creates the store when it does not exist yet.
    return RecordStore.openRecordStore(name, true);
  }

  // Writes the five ints as record 1 of the named store, in the order loadSaveData reads them.
  public void saveRecords5(int a, int b, int c, int d, int e, String name) {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(bytes);
      output.writeInt(a);
      output.writeInt(b);
      output.writeInt(c);
      output.writeInt(d);
      output.writeInt(e);
      byte[] data = bytes.toByteArray();
      RecordStore store = openStore(name);
      // addRecord on an empty store gives id 1, and setRecord overwrites that id after that, so
      // the store holds one record.
      if (store.getNumRecords() == 0) {
        store.addRecord(data, 0, data.length);
      }
      else {
        store.setRecord(1, data, 0, data.length);
      }
      store.closeRecordStore();
    } catch (Exception ex) {
    }
  }
}
