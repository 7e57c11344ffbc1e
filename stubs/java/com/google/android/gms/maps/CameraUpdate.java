/*
 * Stand-in for the Google Maps CameraUpdate: a camera move, worked out against the map
 * it is applied to.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
	interface Move {
		CameraPosition apply(GoogleMap map, CameraPosition from);
	}

	private final Move move;

	CameraUpdate(Move move) {
		this.move = move;
	}

	CameraPosition apply(GoogleMap map, CameraPosition from) {
		return move.apply(map, from);
	}
}
