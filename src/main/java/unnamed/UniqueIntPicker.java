/*
 * The pool of questions is split into five equal groups of range values each. next(group) picks
 * random values in the group's span, redrawing until it finds one not yet used, and records it.
 * The used list is reset when the group changes or when every value in the group has been used.
 */
package unnamed;

import java.util.Vector;

import com.fenvinix.title.MainCanvas;

// Picks random values within a group's range without repeating until the range is used up
public final class UniqueIntPicker {
	private int range;
	private int current;
	private int last;
	private Vector used;
	
	public UniqueIntPicker() {
		// For example, 100 questions give range 20, so group 2 draws from 40 to 59.
		this.range = MainCanvas.stageQuestions.length / 5;
		this.used = new Vector();
	}

	public final int next(int group) {
		// Once all range values of the current group are used, the list is reset so picking can
		// start again.
		if (this.used.size() >= this.range && group == this.last) {
			this.used = null;
			this.used = new Vector();
			System.gc();
		}
		
		if (group != this.last) {
			this.used = null;
			this.used = new Vector();
			System.gc();
		}
		// last starts at 0, so a first call with group 0 keeps the empty list it started with.
		this.last = group;
		do {
			this.current = ResourceUtil.randomInt(group * this.range, group * this.range + this.range - 1);
		} while (this.isUsed());
		
		this.used.addElement(new Integer(this.current));
		return this.current;
	}

	private boolean isUsed() {
		for (int i = 0; i < this.used.size(); ++i) {
			Integer value = (Integer) this.used.elementAt(i);
			if (this.current == value.intValue()) {
				return true;
			}
		}
		return false;
	}
}
