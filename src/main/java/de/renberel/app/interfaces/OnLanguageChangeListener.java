/*
 * Callback given the new language; TestsController then clears its list adapter.
 */
package de.renberel.app.interfaces;

public interface OnLanguageChangeListener {
	public void onLanguageChange(String language);
}
