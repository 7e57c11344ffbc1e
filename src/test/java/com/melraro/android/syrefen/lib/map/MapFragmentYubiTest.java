/*
 * Drives the map screen from a GPS fix at LAT, LNG through keyword and category place search, a
 * walking route to a tapped marker, the stop button, the map-type popup, the miss toasts and the
 * offline dialog. openMap grants location and seeds a last-known fix, then starts StubServer,
 * opens drawer row 10, and keeps the screen's fragment and its GoogleMap for the tests. The static
 * idle and waitFor helpers are also used by DownMapImageFragmentTest. idle runs the work queued on
 * the main looper. waitFor repeats that until background work has produced the expected state.
 */
package com.melraro.android.syrefen.lib.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.melraro.android.syrefen.lib.MainActivity;
import com.melraro.android.syrefen.lib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** The map screen (drawer row 10) against the map web services' stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentYubiTest {
	/** Near Tokyo Station, where stubs/places.tsv lies. */
	static final double LAT = 35.6812, LNG = 139.7671;

	/**
	 * Set in openMap: the activity, the row 10 fragment found in content_frame, and the map of its
	 * child MapFragment.
	 */
	MainActivity activity;
	MapFragmentYubi fragment;
	GoogleMap map;

	@Before
	public void openMap() throws Exception {
		StubServer.start();
		Context app = RuntimeEnvironment.getApplication();
		// The permission, the enabled provider and the last-known fix are set before the activity
		// is built, since the first assertion expects the camera to start on LAT, LNG.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(LAT);
		here.setLongitude(LNG);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		// opened as from a notification, so the first screen needs no book
		Intent intent = new Intent(app, MainActivity.class).putExtra("notification", true);
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		activity.selectItem(10);
		idle();
		fragment = (MapFragmentYubi) activity.getFragmentManager().findFragmentById(R.id.content_frame);
		// getMap() is called on the child fragment registered under R.id.map inside the screen's
		// own child fragment manager.
		map = ((MapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	@Test
	public void searchesPlacesByKeywordAndCategoryWalksToOneAndSwitchesMapType() {
		assertEquals(LAT, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(LNG, map.getCameraPosition().target.longitude, 1e-9);

		// keyword
		search("museum");
		waitFor(() -> !map.getMarkers().isEmpty());
		assertEquals(titles(map.getMarkers()), List.of("Mitsubishi Ichigokan Museum"));

		// category: cafes near the camera, searched again wherever the camera goes
		GridView grid = (GridView) activity.findViewById(R.id.fragment_map_list_listview);
		// The assertion on the title pins position 5 to the cafe category, so a reordered grid
		// fails here rather than at the marker checks.
		int cafe = 5;
		assertEquals("category_name_cafe", ((CategoryItem) grid.getItemAtPosition(cafe)).getTitle());
		// getChildAt(cafe) matches position 5 only while the grid is scrolled to its top.
		grid.performItemClick(grid.getChildAt(cafe), cafe, cafe);
		waitFor(() -> !map.getMarkers().isEmpty());
		assertEquals(List.of("Marunouchi Park Cafe"), titles(map.getMarkers()));
		assertEquals(R.drawable.cafe_o, map.getMarkers().get(0).getIcon().getResourceId());
		Button stop = (Button) activity.findViewById(R.id.map_outage);
		assertEquals(activity.getString(R.string.map_category_stop), stop.getText().toString());
		// With the camera moved away from the places file's area, the category search reruns and
		// leaves no markers. Moving back brings the cafe again, which shows the search follows the
		// camera.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(34.7025, 135.4959), 15));
		idle();
		assertTrue(map.getMarkers().isEmpty());
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(LAT, LNG), 15));
		waitFor(() -> !map.getMarkers().isEmpty());
		// Stop clears the markers at once: the next assertion runs with no waitFor.
		stop.performClick();
		assertTrue(map.getMarkers().isEmpty());

		// route to a found place, then stop it
		search("sushi");
		waitFor(() -> !map.getMarkers().isEmpty());
		Marker sushi = map.getMarkers().get(0);
		map.performMarkerClick(sushi);
		assertEquals("Yaesu Sushi Dining", ((TextView) map.getInfoWindowView().findViewById(R.id.info_title)).getText().toString());
		// The info window click starts the route search. Its polyline has exactly two points, from
		// the device fix to the marker.
		map.performInfoWindowClick(sushi);
		waitFor(() -> !map.getPolylines().isEmpty());
		assertEquals(List.of(new LatLng(LAT, LNG), sushi.getPosition()), map.getPolylines().get(0).getPoints());
		assertEquals(activity.getResources().getColor(R.color.map_route_line), map.getPolylines().get(0).getColor());
		TextView time = (TextView) activity.findViewById(R.id.map_time);
		// One more idle lets the time view's update run before its visibility is checked. The
		// pattern accepts both "1 min" and "12 mins".
		idle();
		assertEquals(View.VISIBLE, time.getVisibility());
		assertTrue(time.getText().toString(), time.getText().toString().matches("\\d+ mins?"));
		assertEquals(View.GONE, activity.findViewById(R.id.map_search).getVisibility());
		assertEquals(activity.getString(R.string.map_route_stop), stop.getText().toString());
		// Stopping a route removes only the polyline: the found markers stay and the search box
		// returns, whereas stopping a category cleared the markers.
		stop.performClick();
		assertTrue(map.getPolylines().isEmpty());
		assertEquals(List.of("Yaesu Sushi Dining"), titles(map.getMarkers()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.map_search).getVisibility());

		// map type through the action bar item
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_map_type));
		// The popup is taken as the latest popup window the application shadow recorded after the
		// action bar item.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.map_popup_hybrid).performClick();
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
		// Picking a type also dismisses the popup, so the second selection opens a new one.
		assertTrue(!popup.isShowing());
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_map_type));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.map_popup_satellite).performClick();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
	}

	@Test
	public void saysSoWhenNothingMatchesOrNoRouteIsFound() {
		search("volcano");
		waitFor(() -> activity.getString(R.string.map_keyword_miss).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(map.getMarkers().isEmpty());

		// a place too far to walk to: the route search fails, and the search box comes back
		Marker far = map.addMarker(new MarkerOptions().position(new LatLng(43.0687, 141.3508)).title("Sapporo"));
		map.performMarkerClick(far);
		map.performInfoWindowClick(far);
		waitFor(() -> activity.getString(R.string.map_route_miss).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(map.getPolylines().isEmpty());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.map_search).getVisibility());
		// With no route drawn, the stop button stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.map_outage).getVisibility());
	}

	@Test
	public void offlineCategoryTapShowsTheOfflineDialog() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Going offline before the tap makes the category click show the offline dialog
		// synchronously, with no waitFor, and leaves the search box in place.
		shadowOf(cm).setActiveNetworkInfo(null);
		GridView grid = (GridView) activity.findViewById(R.id.fragment_map_list_listview);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(activity.getString(R.string.offline_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.map_search).getVisibility());
	}

	private void search(String keyword) {
		EditText box = (EditText) activity.findViewById(R.id.map_search);
		box.setText(keyword);
		// Only an Enter key-down is dispatched, so the search must start on key down.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/**
	 * Keeps the markers' order, so list assertions also check that order.
	 */
	private static List<String> titles(List<Marker> markers) {
		List<String> titles = new ArrayList<>();
		for (Marker m : markers) {
			titles.add(m.getTitle());
		}
		return titles;
	}

	static void idle() {
		// Runs only the tasks already due on the main looper; it does not wait for background
		// threads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the background tasks have brought about the condition. */
	static void waitFor(BooleanSupplier condition) {
		// Each pass idles first, so posted results are seen before the condition is tested. It
		// then sleeps 20 ms to let background threads progress, and fails after 10 seconds of wall
		// time.
		long wallEnd = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > wallEnd) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt turns into a test failure instead of being swallowed.
				throw new AssertionError(e);
			}
		}
	}
}
