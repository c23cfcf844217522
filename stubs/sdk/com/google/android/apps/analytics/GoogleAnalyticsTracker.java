package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the old Google Analytics SDK's tracker: only the members the app calls. It sends
 * nothing; page views are kept in memory while the tracker is started, so they can be inspected.
 */
public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final List<String> mPageViews = Collections.synchronizedList(new ArrayList<String>());
	private String mAccountId;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void start(String accountId, Context context) {
		mAccountId = accountId;
	}

	public void stop() {
		mAccountId = null;
	}

	public boolean setCustomVar(int index, String name, String value, int scope) {
		return true;
	}

	public void trackPageView(String url) {
		if (mAccountId != null) {
			mPageViews.add(url);
		}
	}

	public boolean dispatch() {
		return true;
	}

	public List<String> getPageViews() {
		return mPageViews;
	}
}
