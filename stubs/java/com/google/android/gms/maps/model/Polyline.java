/*
 * Stand-in for the Google Maps Polyline: a line held in its GoogleMap's list, drawn
 * nowhere.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final GoogleMap map;
	private final List<LatLng> points;
	/**
	 * Fixed once made; the real Polyline changes its width and colour through setters.
	 */
	private final float width;
	private final int color;

	public Polyline(GoogleMap map, PolylineOptions options) {
		this.map = map;
		points = new ArrayList<LatLng>(options.getPoints());
		width = options.getWidth();
		color = options.getColor();
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public float getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}

	public void remove() {
		map.removePolyline(this);
	}
}
