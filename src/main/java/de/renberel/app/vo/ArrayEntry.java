package de.renberel.app.vo;

/**
 * A spinner entry: the label is shown (through toString()), the id is read back on selection.
 */
public class ArrayEntry {
	public final String label;
	public final int id;

	public ArrayEntry(String label, int id) {
		this.label = label;
		this.id = id;
	}

	@Override
	public String toString() {
		return label;
	}
}
