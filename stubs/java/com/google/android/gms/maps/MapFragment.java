/*
 * Stand-in for the Google Maps MapFragment (no renderer): an android.app.Fragment whose
 * view is a plain panel and whose GoogleMap only holds state. The panel's size is the map's viewport.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
	private GoogleMap map;

	public static MapFragment newInstance() {
		return new MapFragment();
	}

	public GoogleMap getMap() {
		// Never null here, as a GoogleMap is made on first call; the real getMap can return null
		// while the map is not ready.
		if (map == null) {
			map = new GoogleMap();
		}
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(Color.rgb(0xe5, 0xe3, 0xdf));
		view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				getMap().setViewport(right - left, bottom - top, v.getResources().getDisplayMetrics().density);
			}
		});
		return view;
	}
}
