/*
 * Callback interface with one no-argument method for currency changes.
 */
package de.renberel.app.interfaces;

public interface OnCurrencyChangeListener {
	public void onCurrencyChange();
}
