/*
 * Keeps a five-entry high-score table in a record store, one record per entry holding a score int
 * followed by a UTF name. The class is its own record comparator, ordering records by ascending
 * score, so loading walks the lowest entry first and fills the name and score arrays from the
 * bottom slot up. submit loads the table, slides the new score into place, then clears the store
 * and writes the five entries back. Record-store exceptions are caught and dropped throughout.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class HiScores implements RecordFilter,
						       RecordComparator
{
    /**
     * Stays null if opening fails; later store calls then throw inside try blocks that discard the
     * exception.
     */
    private RecordStore store;

    public static String playerName = null;

    /**
     * Default table, overwritten slot by slot on load; slot 0 holds the highest score.
     */
    public  String[]    names  = {"Max", "Maxima", "Hans", "Mary", "Peter"};
    public  int[]       scores = {1000,   800,      600,    400,    200};

    /**
     * Local constructor
     */
    public HiScores() {

		this.store = null;

		try {

		    // Passing true creates the store if it does not exist yet.
		    this.store = RecordStore.openRecordStore("HopperHiscores", true);

		} catch(RecordStoreException rse) {

		    // Do nothing
		}
    }

    /**
     * Filter entries by player name
     */
    public final boolean matches(byte[] candidate) throws IllegalArgumentException {

		// A null playerName matches no record, so load and lowestScore leave the arrays as they
		// were.
		if(HiScores.playerName == null) {
		    return false;
		}

		ByteArrayInputStream byteStream = new ByteArrayInputStream(candidate);
		DataInputStream in = new DataInputStream(byteStream);
		String recordName = null;

		try {

		    // Skips the leading score int so the name can be read.
		    in.readInt();
		    // A record that cannot be parsed leaves recordName null, and it then never matches.
		    recordName = in.readUTF();

		} catch(EOFException eof) {

		} catch(IOException ioe) {
		}

		return HiScores.playerName.equals(recordName);
    }

    /**
     * Compare two records
     */
    public final int compare(byte[] rec1, byte[] rec2) {

		ByteArrayInputStream byteStream1 = new ByteArrayInputStream(rec1);
		DataInputStream in1 = new DataInputStream(byteStream1);

		ByteArrayInputStream byteStream2 = new ByteArrayInputStream(rec2);
		DataInputStream in2 = new DataInputStream(byteStream2);

		int i1 = 0;
		int i2 = 0;

		try {

		    // Only the leading score is compared; a record that cannot be read compares as 0.
		    i1 = in1.readInt();
		    i2 = in2.readInt();

		} catch(EOFException eof) {

		} catch(IOException ioe) {
		}

		// Lower scores precede, so enumerations built with this comparator run in ascending score
		// order.
		if(i1 < i2) {
		    return RecordComparator.PRECEDES;

		} else if(i1 > i2) {
		    return RecordComparator.FOLLOWS;
		}

		return RecordComparator.EQUIVALENT;
    }

    /**
     * Empty the hiscore list
     */
    public final void clear() {

		RecordEnumeration re = null;

		try {

		    // No filter and no comparator, so every record is enumerated and deleted.
		    re = this.store.enumerateRecords(null, null, false);

		    while(re.hasNextElement()) {

				int i1 = re.nextRecordId();
				this.store.deleteRecord(i1);
		    }

		} catch(Exception ex) {
		}
    }

    /**
     * Add a score
     */
    public final void addScore(int score, String name) {

		byte[] ba = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {

		    DataOutputStream dos = new DataOutputStream(baos);
		    // Record layout written here, score then name, is the one compare, matches and the
		    // loaders read back.
		    dos.writeInt(score);
		    dos.writeUTF(name);

		} catch(IOException ioe) {
		}

		ba = baos.toByteArray();

		try {

		    this.store.addRecord(ba, 0, ba.length);

		} catch(Exception ex) {
		}
    }

    /**
     * Load a list of records into our object
     */
    private final void loadEntries(RecordEnumeration re) {

		// One buffer is reused for all records and grows to the record size plus 40 only when a
		// record does not fit.
		byte[] rd = new byte[100];
		int i1 = 0;
		// Slots are filled from 4 down to 0 by ascending score, so the highest score lands in slot
		// 0. With more than five records, the lowest ones are skipped until five remain.
		int i2 = Math.max(4, re.numRecords() - 1);

		try {

		    while(re.hasNextElement()) {

				int id = re.nextRecordId();
				i1 = this.store.getRecordSize(id);

				if(i1 > rd.length) {
				    rd = new byte[i1 + 40];
				}

				this.store.getRecord(id, rd, 0);

				ByteArrayInputStream byteStream = new ByteArrayInputStream(rd);
				DataInputStream in = new DataInputStream(byteStream);

				// Reads from the start of the buffer; bytes beyond the record are never reached.
				i1 = in.readInt();
				String st1 = in.readUTF();

				if(i2 > 4) {
				    i2--;
				    continue;
				}

				this.scores[i2] = i1;
				this.names[i2] = st1;
				i2--;
		    }

		} catch(Exception ex) {
		}
		
    }

    /**
     * Load the hi score list
     */
    public final void load() {

		RecordEnumeration re = null;

		try {

		    // this is passed as the comparator with no filter, so loadEntries sees every record
		    // lowest score first.
		    re = this.store.enumerateRecords(null, this, false);
		    this.loadEntries(re);

		} catch(Exception ex) {
		}
    }

    /**
     * Load the list and get the lowest listed score
     */
    public final int lowestScore() {

		RecordEnumeration re = null;
		int i1 = 0;
		int i2 = 4;

		byte[] rd = new byte[100];

		try {

		    re = this.store.enumerateRecords(null, this, false);
		    // Same slot rule as loadEntries: with 7 records i2 starts at 6, the two lowest are
		    // skipped, and the rest fill slots 4 to 0.
		    i2 = Math.max(4, re.numRecords() - 1);

		    while(re.hasNextElement()) {

				int id = re.nextRecordId();
				i1 = this.store.getRecordSize(id);

				if(i1 > rd.length) {
				    rd = new byte[i1 + 40];
				}

				this.store.getRecord(id, rd, 0);

				ByteArrayInputStream byteStream = new ByteArrayInputStream(rd);
				DataInputStream in = new DataInputStream(byteStream);

				i1 = in.readInt();
				String st1 = in.readUTF();

				if(i2 > 4) {
				    i2--;
				    continue;
				}

				this.scores[i2] = i1;
				this.names[i2] = st1;
				i2--;
		    }

		} catch(Exception ex) {
		}

		// Returns slot 4 whether or not loading succeeded, so a failed read yields the current or
		// default lowest score.
		return this.scores[4];
    }

    /**
     * Submit a score
     */
    public final void submit(int score, String name) {
		int[] t1 = new int[5];
		String[] ss1 = new String[5];

		// Loading first makes the merge below work on the stored table.
		this.load();

		for(int i2 = 0; i2 < this.scores.length; i2++) {

		    t1[i2] = this.scores[i2];
		    ss1[i2] = this.names[i2];

		    // The new score is swapped in at the first lower slot and the displaced entry is
		    // carried down: submitting 700 into 1000, 800, 600, 400, 200 gives 1000, 800, 700,
		    // 600, 400, and 200 drops off.
		    if(this.scores[i2] < score) {

				t1[i2] = score;
				ss1[i2] = name;
				score = this.scores[i2];
				name = this.names[i2];
		    }

		    if(t1[i2] == 0) {
				t1[i2] = 0;
		    }

		    // Empty slots are written with a placeholder name.
		    if(ss1[i2] == null) {
				ss1[i2] = "-----";
		    }
		}

		// The store is emptied and rewritten with the five merged entries, so it holds the table
		// rather than a growing list of submissions.
		this.clear();

		for(int i3 = 0; i3 < this.scores.length; i3++) {
		    this.addScore(t1[i3], ss1[i3]);
		}
    }
}
