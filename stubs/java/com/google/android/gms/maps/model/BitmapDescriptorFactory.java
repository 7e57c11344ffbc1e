/*
 * Stand-in for the Google Maps BitmapDescriptorFactory (not rebuilt): marker icons from drawables.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
