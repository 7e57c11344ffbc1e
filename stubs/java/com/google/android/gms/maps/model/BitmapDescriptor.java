/*
 * Stand-in for the Google Maps BitmapDescriptor: names the drawable a marker shows.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * Exposes the resource id; the real BitmapDescriptor is opaque and has no such getter.
	 */
	public int getResourceId() {
		return resourceId;
	}
}
