/*
 * Keeps a volume level in memory and in a record store named warvolume, stored as one decimal
 * string written with writeUTF. open must run before saveVolume or loadVolume. Until then, and on
 * any storage or parse error, exceptions are swallowed and volume keeps its previous value, 100 by
 * default.
 */
package airborne;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class VolumeStore {
	private static RecordStore rs = null;
	public static int volume = 100;

	public static void open() {
		try {
			rs = RecordStore.openRecordStore("warvolume", true);
		} catch (Exception e) {
		}
	}

	public static void close() {
		try {
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	private static int countRecords(RecordStore recordStore) throws RecordStoreException {
		return recordStore.getNumRecords();
	}

	public static void saveVolume(int v) {
		// The in-memory value changes first, so it holds even if the write fails.
		volume = v;
		String s = "" + v;
		try {
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(bs);
			output.writeUTF(s);
			output.close();
			byte[] buffer = bs.toByteArray();
			// Record 1 is overwritten once any record exists; otherwise the first record is added.
			// Saving 60 stores the UTF string "60".
			if (countRecords(rs) > 0) {
				rs.setRecord(1, buffer, 0, buffer.length);
			} else {
				rs.addRecord(buffer, 0, buffer.length);
			}
		} catch (Exception e) {
		}
	}

	public static void loadVolume() {
		try {
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			// Records are read in turn, and the last one parsed wins. A non-numeric record throws
			// and ends the loop, keeping the earlier value.
			while (re.hasNextElement()) {
				byte[] b = re.nextRecord();
				DataInputStream input = new DataInputStream(new ByteArrayInputStream(b));
				String s = input.readUTF();
				input.close();
				volume = parseVolume(s);
			}
			re.destroy();
		} catch (Exception e) {
		}
	}

	private static int parseVolume(String s) {
		return Integer.parseInt(s);
	}
}
