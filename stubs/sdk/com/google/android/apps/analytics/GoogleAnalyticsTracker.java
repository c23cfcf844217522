package com.google.android.apps.analytics;

import android.content.Context;

/**
 * Stand-in for the old Google Analytics SDK's tracker: only the members the app calls. It records
 * and sends nothing.
 */
public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void start(String accountId, Context context) {
	}

	public void stop() {
	}

	public boolean setCustomVar(int index, String name, String value, int scope) {
		return true;
	}

	public void trackPageView(String url) {
	}

	public boolean dispatch() {
		return true;
	}
}
