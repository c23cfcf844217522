/*
 * Callback for height-only size changes; shown is true when height shrank.
 */
package de.renberel.app.views;

public interface OnKeyboardChangeListener {
	void keyboardChanged( boolean shown, int height );
}
