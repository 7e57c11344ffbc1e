/*
 * Stand-in for the Google Maps CameraUpdateFactory: the camera moves the app asks for.
 * Fitting bounds uses Web Mercator on 256 dp tiles over the map's viewport.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
		return new CameraUpdate(new CameraUpdate.Move() {
			public CameraPosition apply(GoogleMap map, CameraPosition from) {
				return new CameraPosition(latLng, GoogleMap.clampZoom(zoom), from.tilt, from.bearing);
			}
		});
	}

	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate(new CameraUpdate.Move() {
			public CameraPosition apply(GoogleMap map, CameraPosition from) {
				return new CameraPosition(from.target, GoogleMap.clampZoom(zoom), from.tilt, from.bearing);
			}
		});
	}

	/**
	 * Applied before layout, this move uses the map's default 320 by 480 dp viewport, while the
	 * real map throws until it has a size.
	 */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate(new CameraUpdate.Move() {
			public CameraPosition apply(GoogleMap map, CameraPosition from) {
				double north = GoogleMap.mercatorY(bounds.northeast.latitude);
				double south = GoogleMap.mercatorY(bounds.southwest.latitude);
				double east = bounds.northeast.longitude;
				double west = bounds.southwest.longitude;
				if (east < west) {
					east += 360;
				}
				double pad = padding / map.getDensity();
				double width = Math.max(1, map.getViewportWidth() - 2 * pad);
				double height = Math.max(1, map.getViewportHeight() - 2 * pad);
				// world size at zoom z is 256 * 2^z dp; mercator y runs over [0, 1]
				double zoomX = east > west ? log2(width * 360.0 / (256.0 * (east - west))) : GoogleMap.MAX_ZOOM;
				double zoomY = south > north ? log2(height / (256.0 * (south - north))) : GoogleMap.MAX_ZOOM;
				double centerLng = (west + east) / 2;
				if (centerLng > 180) {
					centerLng -= 360;
				}
				LatLng center = new LatLng(GoogleMap.latitudeOf((north + south) / 2), centerLng);
				return new CameraPosition(center, GoogleMap.clampZoom((float) Math.min(zoomX, zoomY)), from.tilt, from.bearing);
			}
		});
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}
}
