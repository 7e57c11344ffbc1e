/*
 * Stand-in for the PartyTrack SDK's Track (install/event tracking): records the start
 * settings and each event id in memory. Nothing is sent.
 */
package it.partytrack.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Track {
	public static int appId;
	public static String appKey;
	public static final List<Integer> events = new ArrayList<>();

	public static void start(Context context, int id, String key) {
		appId = id;
		appKey = key;
	}

	public static void event(int eventId) {
		events.add(eventId);
	}
}
