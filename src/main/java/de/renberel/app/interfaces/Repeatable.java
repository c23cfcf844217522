package de.renberel.app.interfaces;

/**
 * Implemented by components whose network request can be started again.
 */
public interface Repeatable {
	/* Erneute Ausführung einer Netzwerk-Operation starten */
	public void repeatRequest();
}
