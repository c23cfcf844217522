package de.renberel.app.interfaces;

/**
 * Implemented by views that refresh content and show their last update.
 */
public interface Updateable {
	/* Aktualisieren sichtbarer Elemente der View */
	public void updateView();
	/* Anzeigen des letzten Zeitpunktes, wann die View aktualisiert wurde. */
	public void displayLastUpdate();
}
