/*
 * Stand-in for the Google Analytics service: hands out trackers that keep what they
 * are sent in memory and send nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

	/**
	 * This stub ignores the context, while the real service sets itself up from it.
	 */
	public static GoogleAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
