// Stand-in for Google Analytics (Tracker), written for this project.
package com.google.android.gms.analytics;

/** A tracker for one property id. */
public class Tracker {

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	@Override
	public String toString() {
		return "Tracker " + trackingId;
	}
}
