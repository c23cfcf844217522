/*
 * A controller with no list or updates: its overrides do nothing.
 */
package de.renberel.app.controllers;

public class SearchController extends Controller {

	@Override
	protected long[] getLastUpdateLocalAndServer() {
		// displayLastUpdate never reads this, since mLastUpdateTextView is never set here.
		return null;
	}

	@Override
	public void tabSelected(boolean tabChanged) {
	}

	public void reloadContent() {
	}

	@Override
	public void updateView() {		
	}
}
