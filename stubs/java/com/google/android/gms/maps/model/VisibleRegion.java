/*
 * Stand-in for the Google Maps VisibleRegion: the bounds the camera shows.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {
	/**
	 * Only the bounds; the real VisibleRegion also has its four corner points.
	 */
	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
