/*
 * Stand-in for the Google Maps GoogleMap (no renderer): holds the map's state (markers,
 * polylines, map type, camera, settings, listeners) and draws nothing. The camera lives on a Web
 * Mercator world of 256 dp tiles over the viewport its MapFragment reports. With no touch screen to
 * take gestures, performMarkerClick and performInfoWindowClick stand for a tap on a marker and on its
 * info window.
 */
package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	/**
	 * These zoom limits are fixed here, while the real map's maximum zoom depends on the map type
	 * and the place.
	 */
	static final float MIN_ZOOM = 2;
	static final float MAX_ZOOM = 21;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private boolean indoorEnabled = true;
	private boolean trafficEnabled;
	private float viewportWidth = 320;
	private float viewportHeight = 480;
	private float density = 1;

	private OnCameraChangeListener onCameraChangeListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private OnMapClickListener onMapClickListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private Marker infoWindowMarker;
	private View infoWindowView;

	GoogleMap() {
	}

	/** Called by MapFragment when its view is laid out: the viewport in pixels. */
	void setViewport(int widthPx, int heightPx, float density) {
		if (widthPx > 0 && heightPx > 0) {
			this.density = density;
			viewportWidth = widthPx / density;
			viewportHeight = heightPx / density;
		}
	}

	float getViewportWidth() {
		return viewportWidth;
	}

	float getViewportHeight() {
		return viewportHeight;
	}

	float getDensity() {
		return density;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(this, options);
		polylines.add(polyline);
		return polyline;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
		infoWindowMarker = null;
		infoWindowView = null;
	}

	/** The markers on the map, oldest first. */
	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<Marker>(markers));
	}

	/** The polylines on the map, oldest first. */
	public List<Polyline> getPolylines() {
		return Collections.unmodifiableList(new ArrayList<Polyline>(polylines));
	}

	public void removeMarker(Marker marker) {
		markers.remove(marker);
		if (infoWindowMarker == marker) {
			infoWindowMarker = null;
			infoWindowView = null;
		}
	}

	public void removePolyline(Polyline polyline) {
		polylines.remove(polyline);
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * There is no permission check here, while the real map throws SecurityException without a
	 * location permission.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/** The location layer has no location source here, so it never has a fix. */
	public Location getMyLocation() {
		return null;
	}

	public void setIndoorEnabled(boolean enabled) {
		indoorEnabled = enabled;
	}

	public boolean isIndoorEnabled() {
		return indoorEnabled;
	}

	public void setTrafficEnabled(boolean enabled) {
		trafficEnabled = enabled;
	}

	public boolean isTrafficEnabled() {
		return trafficEnabled;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** Moves the camera at once and tells the OnCameraChangeListener. */
	public void moveCamera(CameraUpdate update) {
		camera = update.apply(this, camera);
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(camera);
		}
	}

	/**
	 * This stub moves at once with no animation, so the listener hears only the end position,
	 * while the real map animates over time.
	 */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/**
	 * This stub ignores tilt and bearing, which the real projection takes into account.
	 */
	public Projection getProjection() {
		double worldSize = 256.0 * Math.pow(2, camera.zoom);
		double halfLng = viewportWidth / 2 * 360.0 / worldSize;
		double y = mercatorY(camera.target.latitude);
		double halfY = viewportHeight / 2 / worldSize;
		LatLng southwest = new LatLng(latitudeOf(y + halfY), camera.target.longitude - halfLng);
		LatLng northeast = new LatLng(latitudeOf(y - halfY), camera.target.longitude + halfLng);
		return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		onInfoWindowClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		onMyLocationButtonClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	/** Opens the marker's info window: the adapter's window, else its contents (null: a plain one). */
	public void showInfoWindow(Marker marker) {
		View view = null;
		if (infoWindowAdapter != null) {
			view = infoWindowAdapter.getInfoWindow(marker);
			if (view == null) {
				view = infoWindowAdapter.getInfoContents(marker);
			}
		}
		infoWindowMarker = marker;
		infoWindowView = view;
	}

	public Marker getInfoWindowMarker() {
		return infoWindowMarker;
	}

	/** The view the InfoWindowAdapter made for the open info window, or null. */
	public View getInfoWindowView() {
		return infoWindowView;
	}

	/** A tap on a marker: the listener may consume it, else the window opens and the camera centres. */
	public void performMarkerClick(Marker marker) {
		if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
			return;
		}
		marker.showInfoWindow();
		moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
	}

	/** A tap on the open info window of a marker. */
	public void performInfoWindowClick(Marker marker) {
		if (onInfoWindowClickListener != null) {
			onInfoWindowClickListener.onInfoWindowClick(marker);
		}
	}

	static float clampZoom(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	/** Web Mercator y in [0, 1] (0 at the north edge). */
	static double mercatorY(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static double latitudeOf(double mercatorY) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
	}
}
