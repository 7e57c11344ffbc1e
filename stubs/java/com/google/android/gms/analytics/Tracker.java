/*
 * Stand-in for the Google Analytics tracker: keeps each hit, with the screen name
 * set at the time, in memory.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final String trackingId;
	private String screenName;
	public final List<Map<String, String>> hits = new ArrayList<>();

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	/**
	 * This stub adds only the id and the screen name, while the real send also adds client and app
	 * fields.
	 */
	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<>(params);
		hit.put("&tid", trackingId);
		hit.put("&cd", screenName);
		hits.add(hit);
	}
}
