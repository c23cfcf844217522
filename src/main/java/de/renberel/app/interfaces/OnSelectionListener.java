/*
 * Callback interface receiving the position of a selected item as int.
 */
package de.renberel.app.interfaces;

public interface OnSelectionListener {
	public void onSelection(int itemPosition);
}
