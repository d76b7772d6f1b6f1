// Stand-in for Google Analytics (GoogleAnalytics), written for this project.
package com.google.android.gms.analytics;

import android.content.Context;

/** One per process; keeps the dry-run and opt-out flags. Sends nothing. */
public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private boolean dryRun;
	private boolean appOptOut;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	public void setDryRun(boolean dryRun) {
		this.dryRun = dryRun;
	}

	public boolean isDryRunEnabled() {
		return dryRun;
	}

	public void setAppOptOut(boolean optOut) {
		this.appOptOut = optOut;
	}

	public boolean getAppOptOut() {
		return appOptOut;
	}
}
