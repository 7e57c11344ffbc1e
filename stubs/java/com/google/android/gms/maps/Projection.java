/*
 * Stand-in for the Google Maps Projection: the region the camera shows on the map's
 * viewport.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Holds only the visible region; the real Projection also converts between screen points and
 * LatLng.
 */
public final class Projection {
	private final VisibleRegion visibleRegion;

	Projection(VisibleRegion visibleRegion) {
		this.visibleRegion = visibleRegion;
	}

	public VisibleRegion getVisibleRegion() {
		return visibleRegion;
	}
}
