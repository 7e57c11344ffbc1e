/*
 * Stand-in for the Google Maps BitmapDescriptorFactory: marker icons from drawables.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
	private BitmapDescriptorFactory() {
	}

	/**
	 * Needs no setup here; the real factory throws until the Maps library has been initialized.
	 */
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
