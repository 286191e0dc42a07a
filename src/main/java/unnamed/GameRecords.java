/*
 * Keeps game records: a counter, three stage slots, a coordinate pair, per-mode score arrays and
 * twelve play times, and writes them to RecordStores. Each save encodes its data with a
 * DataOutputStream into int arrays. It then replaces record 1 if the store exists, or adds the
 * first record to a new store. The stage methods work on the slot chosen by the constructor's type
 * argument.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import com.fenvinix.title.MainCanvas;

public final class GameRecords {
	private int counter;
	/**
	 * Selects the stageCounts slot; it must be 0 to 2 for the stage methods to work.
	 */
	private int index;
	private int[] stageCounts = new int[] { 0, 0, 0 };
	private int[] coords = new int[2];
	/**
	 * −1 marks an empty score entry.
	 */
	public int[] mode0Scores = new int[] { -1, -1, -1, -1, -1, -1, -1, -1 };
	public int[] mode1Scores = new int[] { -1, -1, -1, -1 };
	public int mode2Score = -1;
	private RecordStore store;
	/**
	 * Encoded as 12 ints, 48 bytes.
	 */
	public int[] playTimes = new int[12];

	public final void savePlayTimes() {
		try {
			if (ResourceUtil.storeExists("playgameTimes")) {
				this.store = RecordStore.openRecordStore("playgameTimes", false);
				byte[] data = this.encodePlayTimes();
				// RecordStore numbers records from 1, so record 1 is the one addRecord created
				// when the store was new.
				this.store.setRecord(1, data, 0, data.length);
				this.store.closeRecordStore();
			} else {
				this.store = RecordStore.openRecordStore("playgameTimes", true);
				byte[] data = this.encodePlayTimes();
				this.store.addRecord(data, 0, data.length);
				this.store.closeRecordStore();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public final void saveScore3() {
		try {
			if (ResourceUtil.storeExists("score3")) {
				this.store = RecordStore.openRecordStore("score3", false);
				// The layout follows MainCanvas.gameMode: 8 ints (32 bytes) for mode 0, 4 ints for
				// mode 1, one int for mode 2, and an empty array for any other mode.
				byte[] data = this.encodeScores(MainCanvas.gameMode);
				this.store.setRecord(1, data, 0, data.length);
				this.store.closeRecordStore();
			} else {
				this.store = RecordStore.openRecordStore("score3", true);
				byte[] data = this.encodeScores(MainCanvas.gameMode);
				this.store.addRecord(data, 0, data.length);
				this.store.closeRecordStore();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Same as saveScore3, but writes to store "score1"; the layout again depends on the current
	 * game mode.
	 */
	public final void saveScore1() {
		try {
			if (ResourceUtil.storeExists("score1")) {
				this.store = RecordStore.openRecordStore("score1", false);
				byte[] data = this.encodeScores(MainCanvas.gameMode);
				this.store.setRecord(1, data, 0, data.length);
				this.store.closeRecordStore();
			} else {
				this.store = RecordStore.openRecordStore("score1", true);
				byte[] data = this.encodeScores(MainCanvas.gameMode);
				this.store.addRecord(data, 0, data.length);
				this.store.closeRecordStore();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Same as saveScore3, but writes to store "score2".
	 */
	public final void saveScore2() {
		try {
			if (ResourceUtil.storeExists("score2")) {
				this.store = RecordStore.openRecordStore("score2", false);
				byte[] data = this.encodeScores(MainCanvas.gameMode);
				this.store.setRecord(1, data, 0, data.length);
				this.store.closeRecordStore();
			} else {
				this.store = RecordStore.openRecordStore("score2", true);
				byte[] data = this.encodeScores(MainCanvas.gameMode);
				this.store.addRecord(data, 0, data.length);
				this.store.closeRecordStore();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public final void setMode2Score(int index, int score) {
		this.mode1Scores[index] = score;
		System.out.print(
			new StringBuffer().append("mode2_score[").append(index).append("]: ").append(this.mode1Scores[index])
					.toString());
	}

	private byte[] encodePlayTimes() {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(output);

		try {
			for (int i = 0; i < this.playTimes.length; ++i) {
				stream.writeInt(this.playTimes[i]);
			}

			// Returns null only if writing fails; the callers then fail on data.length and land in
			// their catch block.
			return output.toByteArray();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * For a mode outside 0 to 2 nothing is written, so the result is an empty array.
	 */
	private byte[] encodeScores(int mode) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		DataOutputStream stream = new DataOutputStream(output);

		try {
			int i;
			if (mode == 0) {
				for (i = 0; i < this.mode0Scores.length; ++i) {
					stream.writeInt(this.mode0Scores[i]);
				}
			} else if (mode == 1) {
				for (i = 0; i < this.mode1Scores.length; ++i) {
					stream.writeInt(this.mode1Scores[i]);
				}
			} else if (mode == 2) {
				stream.writeInt(this.mode2Score);
			}

			return output.toByteArray();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public GameRecords(int type) {
		this.index = type;
	}

	public final void setCoords(int x, int y) {
		this.coords[0] = x;
		this.coords[1] = y;
	}

	public final int getCoordX() {
		return this.coords[0];
	}

	public final int getCoordY() {
		return this.coords[1];
	}

	public final int nextCounter() {
		// Returns the value from before the increment: if the counter was 3, it returns 3 and
		// leaves 4.
		return this.counter++;
	}

	public final int prevCounter() {
		// Also returns the value from before the change.
		return this.counter--;
	}

	public final int getCounter() {
		return this.counter;
	}

	public final int resetCounter(int value) {
		this.counter = value;
		return this.counter;
	}

	public final void addStage(int value) {
		this.stageCounts[this.index] += value;
	}

	public final void subtractStage(int value) {
		this.stageCounts[this.index] -= value;
	}

	public final void setStage(int value) {
		this.stageCounts[this.index] = value;
	}

	/**
	 * Clears all three slots, not just the selected one.
	 */
	public final void clearStages() {
		this.stageCounts[0] = 0;
		this.stageCounts[1] = 0;
		this.stageCounts[2] = 0;
	}

	public final int getStage() {
		return this.stageCounts[this.index];
	}
}
