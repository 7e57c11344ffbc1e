/*
 * Shows a Google Map with a keyword search box, a horizontal row of place categories and a route
 * search to a tapped marker. The int field `state` (initial, category or route) decides which
 * controls are visible and which touches are accepted. setInitialMask, setCategoryMask and
 * setRouteMask switch it, and onTaskFinished and onTaskCancelled are the callbacks a
 * RouteSearchTask reports back through. Each search builds a Places or Directions request from the
 * camera, the current location and the device locale, then hands it to an async task that draws on
 * the shared map. Location fixes arrive through LocationManager updates registered in onResume and
 * removed in onStop, with last-known fixes or fixed fallback coordinates used to centre the
 * camera.
 */
package com.melraro.android.syrefen.lib.map;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melraro.android.syrefen.lib.MainActivity;
import com.melraro.android.syrefen.lib.R;
import com.melraro.android.syrefen.lib.actionMenuMapListenerInterface;
import com.melraro.android.syrefen.lib.etc.AppUtility;
import com.melraro.android.syrefen.lib.settings.AppPreferences;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationButtonClickListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Receives location fixes as a LocationListener, route results through AsyncTaskCallbacks, and the
 * action bar's map-type request through actionMenuMapListenerInterface.
 */
public class MapFragmentYubi extends Fragment implements TextWatcher,
		LocationListener, AsyncTaskCallbacks, actionMenuMapListenerInterface {

	/**
	 * Height of the category strip in dp, turned into pixels in the layout listener: at density
	 * 2.0, 120 * 2.0 + 0.5 = 240.5, cast to 240.
	 */
	final static int CATEGORY_HEIGHT = 120;
	/**
	 * Index into the activity's title array, used to set the action bar title in onResume.
	 */
	private static final int MENU_INDEX = 10;

	/**
	 * Values of `state`: 0 shows the search box, 1 locks the category row while a route is shown,
	 * 2 shows category results with a stop button.
	 */
	public static final int STATE_INITIAL = 0;
	public static final int STATE_ROUTE = 1;
	public static final int STATE_CATEGORY = 2;

	private GoogleMap map;

	/**
	 * Static, so it outlives a fragment instance; onCreateView detaches it from its old parent
	 * before inflating again.
	 */
	private static View sView;

	private InputMethodManager imManager;

	LayoutInflater layoutInflater;

	private LinearLayout mEditTextLinearLayout;
	private EditText mEditTextSearch;

	private GridView mGridView;

	protected Dialog mDialog;
	private Button mButtonOutage;
	private TextView mTextViewTime;

	private TextView mTextMapTypeStandard;
	private TextView mTextMapTypeHybrid;
	private TextView mTextMapTypeSatellite;

	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mLinearLayout;
	private LinearLayout mMapLinearLayout;

	/**
	 * Marker options from the last place or category search; setMarker adds them back after
	 * map.clear(), so the results stay visible under a route.
	 */
	ArrayList<MarkerOptions> optionTemp = new ArrayList<MarkerOptions>();

	/**
	 * Only the three mask methods and the info-window click handler assign this; listeners read it
	 * to block or allow input.
	 */
	private int state = STATE_INITIAL;

	/**
	 * Latest fix, or the fallback coordinates from getLocation; used to centre the camera.
	 */
	public double latitude = 0;
	public double longitude = 0;

	// 徒歩にする
	public String travelMode = "walking";

	/**
	 * Origin and destination of the Directions request; homeLatLng must be set before
	 * getDirectionsUrl runs.
	 */
	LatLng homeLatLng;
	LatLng goLatLng;

	/**
	 * infoMarker is the last tapped marker and becomes the route destination; mMarker is the last
	 * marker added by setMarker and is handed to the search tasks.
	 */
	Marker infoMarker;
	Marker mMarker;

	boolean flagRoute = false;

	/**
	 * keywordSearch is URL-encoded in getTextUrl, while categorySearch goes into getcategoryUrl as
	 * it is.
	 */
	public String keywordSearch = "";
	public String categorySearch = "";

	private Toast err;
	Context mContext;
	CategoryItem categoryItem;
	private List<CategoryItem> categoryItemList = new ArrayList<CategoryItem>();
	private ArrayAdapter mArrayAdapter;
	/**
	 * -1 means no category is selected; tapping the selected position again returns to the initial
	 * state.
	 */
	private int selectPosition = -1;
	
	RouteSearchTask routeSearchTask;
	/**
	 * True from API 16 on, where categories get drawable backgrounds; below that they get plain
	 * colours.
	 */
	boolean flagApi = false;
	
	/**
	 * heightMap is the computed map height, later also used to place the map-type popup.
	 */
	boolean reSizeFlag = false;
	private int heightMap;

	/**
	 * Returns the shared static view, inflating a fresh one when possible.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Resizing the window for the keyboard keeps the search box above the IME.
		imManager = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// IME表示時は画面をリサイズする
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// A view can have only one parent, so the cached view is removed from the old container
		// before it is returned again.
		if (sView != null) {
			ViewGroup parent = (ViewGroup) sView.getParent();
			if (parent != null)
				parent.removeView(sView);
		}
		// Inflating again can throw InflateException when the layout's map fragment already
		// exists; the method then returns the previous sView.
		try {
			sView = inflater.inflate(R.layout.fragment_map, container, false);
		} catch (InflateException e) {
			Log.d("debug", "map is already there");
		}

		// Stores the action bar height for the map height computation in onActivityCreated, or 0
		// when the bar is hidden.
		if(getActivity().getActionBar().isShowing()){
			int action_bar_height = getActivity().getActionBar().getHeight();
			AppPreferences.putInt(inflater.getContext(), "action_bar_height",
					action_bar_height);
		}else{
			AppPreferences.putInt(inflater.getContext(), "action_bar_height", 0);
		}

		layoutInflater = inflater;

		return sView;

	}

	/**
	 * Looks up the views, builds the category row, then attaches the map and view listeners only
	 * when Play services are available, and finally sets the initial mask and a layout listener
	 * that sizes the map.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		String[] item_list = { "menu_map_type" };
		((MainActivity) getActivity()).setActionbarMenuItems(item_list);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			flagApi = true;
		}
		
		mContext = getActivity();

		// progress
		mDialog = new Dialog(mContext);
		// The progress dialog has no title and cannot be cancelled, so it stays up until the task
		// hides it; it is hidden until a search starts.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.progress_dialog_map);
		mDialog.setCancelable(false);
		mDialog.hide();

		// 再度表示
		mEditTextSearch = (EditText) getView().findViewById(R.id.map_search);
		mEditTextLinearLayout = (LinearLayout) getView().findViewById(
				R.id.map_edit_layout);
		mHorizontalScrollView = (HorizontalScrollView) getView().findViewById(
				R.id.map_gridview_scroll);
		mButtonOutage = (Button) getView().findViewById(R.id.map_outage);
		mTextViewTime = (TextView) getView().findViewById(R.id.map_time);
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext);

		mLinearLayout = (LinearLayout) getView().findViewById(R.id.map_category);
		mGridView = (GridView) getView().findViewById(R.id.fragment_map_list_listview);

		// 以上
		try {
			// Parse errors are only printed; setup continues without stopping.
			makeCategory();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// When Play services are not available, map and mLocationManager stay null and none of the
		// listeners below are attached.
		if (status != ConnectionResult.SUCCESS) {
			// cannot connect google play
		} else {
			// 初回.
			map = ((MapFragment) getChildFragmentManager().findFragmentById(R.id.map))
					.getMap();

			// 現在地表示ボタン等を表示
			map.setMyLocationEnabled(true);
			map.setIndoorEnabled(true);
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			map.getUiSettings().setZoomControlsEnabled(false);
			map.getUiSettings().setScrollGesturesEnabled(true);
			map.getUiSettings().setTiltGesturesEnabled(true);
			map.setTrafficEnabled(false);
			map.setIndoorEnabled(false);

			// Found by tag; its height is set from heightMap in the layout listener.
			mMapLinearLayout = (LinearLayout) getView().findViewWithTag(
					"map_layout");
			// LocationManager service
			mLocationManager = (LocationManager) mContext
					.getSystemService(Context.LOCATION_SERVICE);

			// 現在地ボタン
			map.setOnMyLocationButtonClickListener(new OnMyLocationButtonClickListener() {
				// Returning true consumes the click so the map does not try to centre on the
				// location without a fix; false keeps the default behaviour.
				@Override
				public boolean onMyLocationButtonClick() {

					boolean ret = false;

					if (getGPSOnline() == false) {
						showGPSAlertDialog();
						ret = true;
					}

					return ret;
				}
			});

			// A null frame from getInfoWindow keeps the default bubble, and getInfoContents fills
			// it with the marker's title and snippet.
			map.setInfoWindowAdapter(new InfoWindowAdapter() {

				@Override
				public View getInfoWindow(Marker marker) {
					return null;
				}

				@Override
				public View getInfoContents(Marker marker) {

					View view = layoutInflater.inflate(
							R.layout.map_info_window, null);
					TextView tv = (TextView) view.findViewById(R.id.info_title);
					tv.setText(marker.getTitle());

					TextView sv = (TextView) view
							.findViewById(R.id.info_address);
					sv.setText(marker.getSnippet());

					return view;
				}

			});

			map.setOnMapClickListener(new OnMapClickListener() {
				@Override
				public void onMapClick(LatLng latLng) {

					// キーボードを隠す
					imManager.hideSoftInputFromWindow(getView()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

				}

			});

			// Returning true replaces the default marker handling; the info window is shown here
			// and the marker is kept as the possible route destination.
			map.setOnMarkerClickListener(new OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker markerClick) {

					markerClick.showInfoWindow();

					infoMarker = markerClick;

					return true;
				}

			});

			// A route needs a location fix and a network connection, checked in that order;
			// getGPSOnline also refreshes homeLatLng, so the origin is the latest fix.
			map.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {

				@Override
				public void onInfoWindowClick(Marker markerInfo) {
					if (getGPSOnline() == false) {
						showGPSAlertDialog();
					} else {
						if (AppUtility.isNetWork(mContext) == false) {
							AppUtility.showDialogOffline(mContext);
						} else {
							// 実行
							state = STATE_ROUTE;

							if (infoMarker != null) {

								// The destination is the last tapped marker; without one, a
								// centred toast is shown instead.
								goLatLng = infoMarker.getPosition();

								// ルート検索
								routeSearch();

								flagRoute = true;

								// 不要
								mEditTextSearch.setVisibility(View.GONE);
							} else {
								String errorMessage = mContext.getResources()
										.getString(R.string.map_route_miss);
								err = Toast.makeText(mContext, errorMessage,
										Toast.LENGTH_SHORT);
								err.setGravity(Gravity.CENTER, 0, 0);
								err.show();
							}
						}
					}
				}

			});

			// While a category is selected, each camera move clears the map and reruns the nearby
			// search around the new camera target, with a radius taken from the visible region.
			map.setOnCameraChangeListener(new OnCameraChangeListener() {

				@Override
				public void onCameraChange(CameraPosition cameraPosition) {

					if (state == STATE_CATEGORY) {
						map.clear();
						if (categoryItem != null) {
							categorySearch(categoryItem.getTitle());
						}

					}
				}

			});

			// onResume makes the box non-focusable, so focus and the keyboard only come after a
			// click.
			mEditTextSearch.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					mEditTextSearch.setFocusable(true);
					mEditTextSearch.setFocusableInTouchMode(true);
					mEditTextSearch.requestFocus();

					// キーボードを出す.
					imManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
							InputMethodManager.SHOW_IMPLICIT);

				}

			});

			// Enter on key down runs a text search; returning false lets the key event go on to
			// default handling.
			mEditTextSearch.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {

					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& keyCode == KeyEvent.KEYCODE_ENTER) {

						// Casts the Editable to SpannableStringBuilder.
						SpannableStringBuilder text = (SpannableStringBuilder) mEditTextSearch
								.getText();

						mHorizontalScrollView.setVisibility(View.VISIBLE);
						keywordSearch = text.toString();

						try {
							// Old markers and saved options are dropped before the new search
							// fills them.
							map.clear();
							// クリア
							optionTemp.removeAll(optionTemp);
							placeSearch();

						} catch (UnsupportedEncodingException e) {

							e.printStackTrace();
						}

					}
					return false;
				}
			});

			mEditTextSearch.setOnFocusChangeListener(new OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						imManager.hideSoftInputFromWindow(getView()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			});
			// Category taps are ignored while a route is shown; a new position selects that
			// category and searches it, and the same position again clears the selection.
			mGridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {

					if (AppUtility.isNetWork(mContext) == false) {
						AppUtility.showDialogOffline(mContext);
					} else {

						if (state == STATE_ROUTE) {
							return;
						}

						if (selectPosition != position) {
							selectPosition = position;
							// 状態を変更
							setCategoryMask();

							// クリア
							map.clear();
							// クリア
							optionTemp.removeAll(optionTemp);

							// The adapter item supplies the type keyword for the URL, the title
							// for the task and the border colour name for the highlighting.
							categoryItem = (CategoryItem) mArrayAdapter.getItem(position);

							categorySearch = categoryItem.getKeyWord();

							categorySearch(categoryItem.getTitle());
							
							// All items are reset first so only the tapped one shows the selected
							// background.
							if(flagApi){
								resetCategoryAPI16(mGridView);
								setSelectCategoryBackGroundAPI16(v,categoryItem.getBorderColor());
							}else{
								resetCategoryAPI14(mGridView, getResources().getColor(R.color.category_out));
								setSelectCategoryBackGroundAPI14(v,categoryItem.getBorderColor());
							}
							
							setOutageBackGroundCategory(categoryItem.getBorderColor());
						} else {
							setInitialMask();
							if(flagApi){
								resetCategoryAPI16(mGridView);
							}else{
								resetCategoryAPI14(mGridView, getResources().getColor(R.color.category_out));
							}
						}

					}

				}
			});
			// Consuming every touch in the route state freezes the category grid; the scroll view
			// below gets the same handler.
			mGridView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (state == STATE_ROUTE) {
						return true;
					}

					return false;
				}
			});
			mHorizontalScrollView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (state == STATE_ROUTE) {
						return true;
					}

					return false;
				}
			});

			// Stop button: in the route state it clears the route and adds the saved result
			// markers back; otherwise it only clears the map. Every case ends in the initial state
			// with category backgrounds reset.
			mButtonOutage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 終了
					switch (state) {
					case STATE_CATEGORY:
					case STATE_INITIAL:

						if (map != null) {
							map.clear();
						}
						break;

					case STATE_ROUTE:

						if (map != null) {
							map.clear();

						}
						setMarker();

						break;

					default:
						break;
					}

					setInitialMask();
					if(flagApi){
						resetCategoryAPI16(mGridView);
					}else{
						resetCategoryAPI14(mGridView, getResources().getColor(R.color.category_out));
					}

				}
			});

		}

		// Runs even when Play services are missing, so the search box is shown in every case.
		setInitialMask();

		// reSizeFlag is set inside the listener, so a later onActivityCreated call on the same
		// instance does not add a second listener.
		if(reSizeFlag == false){
			ViewTreeObserver vto = getView().getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					reSizeFlag = true;
					LinearLayout.LayoutParams layoutParams;

					// Example: display height 1920, stored action bar height 112, edit layout 100,
					// density 3.0 gives a strip of 360 px and heightMap = 1920 - 112 - 100 - 360 =
					// 1348.
					float density = mContext.getResources().getDisplayMetrics().density;
					int mHorizontalScrollViewSize = (int) (CATEGORY_HEIGHT * density + 0.5f);


					heightMap= getDispHeight()
							- AppPreferences.getInt(mContext,"action_bar_height")
							- mEditTextLinearLayout.getHeight()
							- mHorizontalScrollViewSize;

					// マップサイズ
					layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							heightMap);

					// Only a changed height is set: setting the params asks for another layout pass.
					if (mMapLinearLayout.getLayoutParams().height != heightMap)
						mMapLinearLayout.setLayoutParams(layoutParams);
				}

			});
		}

	}

	/**
	 * Registers location updates from GPS when it is enabled, otherwise from the network provider,
	 * then centres the camera through getLocation.
	 */
	@Override
	public void onResume() {
		super.onResume();

		String[] item_list = { "menu_map_type" };
		((MainActivity) getActivity()).setActionbarMenuItems(item_list);
		String[] mPlanetTitles = ((MainActivity) getActivity())
				.getMPlanetTitles();
		getActivity().setTitle(mPlanetTitles[MENU_INDEX]);

		// LocationManager のリクエスト登録（再開）
		if (mLocationManager != null) {

			if (mLocationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				mLocationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, 0, this);

				Log.v("debug", "LocationManager.GPS_PROVIDER");

			} else {
				mLocationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0, 0, this);

				Log.v("debug", "LocationManager.NETWORK_PROVIDER");
			}

		}

		// Uses the last-known fix right away instead of waiting for the first update.
		getLocation();

		mEditTextSearch.setFocusable(false);
	}

	/**
	 * Clears the markers and route and stops location updates when the view is torn down.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (map != null) {
			map.clear();
		}

		// LocationManager のリクエスト登録解除（終了）
		mLocationManager.removeUpdates(this);

	}

	@Override
	public void onStop() {
		super.onStop();
		// onResume registers them again
		mLocationManager.removeUpdates(this);

	}

	/**
	 * Order matters: the dialog is shown, the map is cleared and the saved markers are added back
	 * before the task draws the route on top; state and the views passed in are what the task
	 * uses.
	 */
	private void routeSearch() {

		mDialog.show();

		// 一旦クリア
		map.clear();
		// マーカー設定
		setMarker();
		// Built from homeLatLng and goLatLng, so both must already be set.
		String url = getDirectionsUrl();

		routeSearchTask = new RouteSearchTask(mContext,map,mDialog,goLatLng,this,mTextViewTime,state,mEditTextSearch,mButtonOutage);

		routeSearchTask.execute(url);

	}

	/**
	 * Shows the offline dialog instead of searching when there is no network.
	 */
	private void placeSearch() throws UnsupportedEncodingException {

		if (AppUtility.isNetWork(mContext) == false) {
			AppUtility.showDialogOffline(mContext);
		} else {
			mDialog.show();

			String url = getTextUrl();

			PlaceSearchTask task = new PlaceSearchTask(mContext, map, mDialog,
					mMarker);

			task.execute(url);
			// optionTemp now refers to the task's list, taken right after execute and not when the
			// task finishes.
			optionTemp = task.getMarkerOptions();

		}
	}

	/**
	 * Offline it does nothing, with no dialog, unlike placeSearch; no progress dialog is shown
	 * either.
	 */
	private void categorySearch(String title) {

		if (AppUtility.isNetWork(mContext)) {
			String url = getcategoryUrl();

			CategoryTask task = new CategoryTask(mContext, map, mMarker, title);

			task.execute(url);
			// 配列にして返す...
			optionTemp = task.getMarkerOptions();
		}

	}

	/**
	 * Switches to the route state; below API 16 every category is recoloured to the search box
	 * background.
	 */
	@Override
	public void onTaskFinished() {

		setRouteMask();
		if(flagApi){
			resetCategoryAPI16(mGridView);
		}else{
			resetCategoryAPI14(mGridView, getResources().getColor(R.color.map_search_box_background));
		}

	}

	/**
	 * Skipping this would leave the route mask up, with the category row still locked.
	 */
	@Override
	public void onTaskCancelled() {
		// No route: back to the initial state, so the search box and the categories work again.
		setInitialMask();
	}

	/**
	 * Example: home 35.0,139.0, destination 35.1,139.1, locale en_US gives parameters
	 * "origin=35.0,139.0&destination=35.1,139.1&sensor=true&language=en_US&mode=walking".
	 */
	private String getDirectionsUrl() {

		// Origin of route
		String str_home = "origin=" + homeLatLng.latitude + ","
				+ homeLatLng.longitude;
		// Destination of route
		String str_go = "destination=" + goLatLng.latitude + ","
				+ goLatLng.longitude;

		// Sensor
		String sensor = "sensor=true";

		String language = "&language=" + getLanguage();

		String parameters = str_home + "&" + str_go + "&" + sensor + language
				+ "&mode=" + travelMode;

		// Output format
		String output = "json";

		String url = "https://maps.googleapis.com/maps/api/directions/"
				+ output + "?" + parameters;

		Log.v("Debug", "getDirectionsUrl : " + url);

		return url;
	}

	/**
	 * The keyword is URL-encoded as UTF-8, so "ramen shop" becomes "ramen+shop"; the parameter
	 * string starts with '&' right after '?'.
	 */
	private String getTextUrl() throws UnsupportedEncodingException {

		String sensor = "&sensor=true";

		String language = "&language=" + getLanguage();

		String keywordSearchTemp = "&query="
				+ URLEncoder.encode(keywordSearch, "UTF-8");

		String APIKEY = "&key="
				+ mContext
						.getString(R.string.google_play_services_api_key_placesearch);

		String parameters = keywordSearchTemp + language + sensor + APIKEY;

		// Output format
		String output = "json";

		String url = "https://maps.googleapis.com/maps/api/place/textsearch/"
				+ output + "?" + parameters;

		Log.v("Debug", "getTextUrl : " + url);

		return url;
	}

	/**
	 * Centres the nearby search on the camera target rather than the user's location, with a
	 * radius from getRange and the selected type keyword.
	 */
	private String getcategoryUrl() {

		String str_camera = "location="
				+ String.valueOf(map.getCameraPosition().target.latitude) + ","
				+ String.valueOf(map.getCameraPosition().target.longitude);

		String sensor = "&sensor=true";

		String language = "&language=" + getLanguage();

		String radius_Temp = "&radius=" + String.valueOf(getRange());

		String category = "&types=" + categorySearch;

		String APIKEY = mContext
				.getString(R.string.google_play_services_api_key_placesearch);

		String parameters = str_camera + radius_Temp + category + sensor
				+ language + "&key=" + APIKEY;

		// Output format
		String output = "json";

		String url = "https://maps.googleapis.com/maps/api/place/nearbysearch/"
				+ output + "?" + parameters;

		Log.v("Debug", "getcategoryUrl : " + url);

		return url;

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Also called directly by getLocation and getGPSOnline with last-known fixes; it only stores
	 * the position and never moves the camera.
	 */
	@Override
	public void onLocationChanged(Location location) {

		// 緯度を取得
		latitude = location.getLatitude();
		// 経度を取得
		longitude = location.getLongitude();

		homeLatLng = new LatLng(latitude, longitude);

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * A category start tag begins a new item, child tags fill it through nextText(), and the
	 * category end tag appends it, so items appear in resource order.
	 */
	private void makeCategory() throws XmlPullParserException, IOException {

		XmlPullParser parser = getResources().getXml(R.xml.category);

		int eventType = parser.getEventType();
		final String KEY_CATEGORY = "category";
		final String KEY_TITLE = "title";
		final String KEY_KEYWORD = "keyword";
		final String KEY_IMAGE = "image";
		final String KEY_TEXT_COLOR = "textcolor";
		final String KEY_BORDER_COLOR = "bordercolor";

		CategoryItem categoryItem = null;
		categoryItemList = new ArrayList<CategoryItem>();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG
					&& parser.getName().equals(KEY_CATEGORY)) {
				categoryItem = new CategoryItem();
			} else if (eventType == XmlPullParser.START_TAG
					&& parser.getName().equals(KEY_TITLE)) {
				categoryItem.setTitle(parser.nextText());
			} else if (eventType == XmlPullParser.START_TAG
					&& parser.getName().equals(KEY_KEYWORD)) {
				categoryItem.setKeyWord(parser.nextText());
			} else if (eventType == XmlPullParser.START_TAG
					&& parser.getName().equals(KEY_IMAGE)) {
				categoryItem.setDrawId(parser.nextText());
			} else if (eventType == XmlPullParser.START_TAG
					&& parser.getName().equals(KEY_TEXT_COLOR)) {
				categoryItem.setTextColor(parser.nextText());
			} else if (eventType == XmlPullParser.START_TAG
					&& parser.getName().equals(KEY_BORDER_COLOR)) {
				categoryItem.setBorderColor(parser.nextText());
			} else if (eventType == XmlPullParser.END_TAG
					&& parser.getName().equals(KEY_CATEGORY)) {
				categoryItemList.add(categoryItem);
			}
			eventType = parser.next();
		}

		mArrayAdapter = new CategoryAdapter(getActivity(),
				R.layout.categorylist_item, categoryItemList);
		mGridView.setAdapter(mArrayAdapter);

		// One column per item keeps all categories in a single row inside the horizontal scroll
		// view.
		mGridView.setNumColumns(categoryItemList.size());
		
		//0-80とかで変更可!
		if(flagApi == false){
			// Below API 16 the grid gets a translucent black backing, alpha 80 of 255.
			mGridView.setBackgroundColor(Color.argb(80, 0, 0, 0));
		}

	}
	
	/**
	 * Maps the item's border colour name to the matching selected drawable; an unknown name keeps
	 * the shopping drawable.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void setSelectCategoryBackGroundAPI16(View view, String color) {

		Drawable background = getResources().getDrawable(
				R.drawable.category_select_corner_shopping);

		// 色で判断!
		if (color.equals("category_border_shopping_color")) {
			background = getResources().getDrawable(
					R.drawable.category_select_corner_shopping);
		} else if (color.equals("category_border_public_color")) {
			background = getResources().getDrawable(
					R.drawable.category_select_corner_public);
		} else if (color.equals("category_border_traffic_color")) {
			background = getResources().getDrawable(
					R.drawable.category_select_corner_traffic);
		} else if (color.equals("category_border_eat_color")) {
			background = getResources().getDrawable(
					R.drawable.category_select_corner_eat);
		} else if (color.equals("category_border_lodging_color")) {
			background = getResources().getDrawable(
					R.drawable.category_select_corner_lodging);
		} else if (color.equals("category_border_play_color")) {
			background = getResources().getDrawable(
					R.drawable.category_select_corner_play);
		}

		view.setBackground(background);

	}
	
	/**
	 * Same name mapping as the API 16 version, but to a solid colour, with shopping as the
	 * default.
	 */
	@SuppressWarnings("deprecation")
	private void setSelectCategoryBackGroundAPI14(View view, String color) {

		int d = getResources().getColor(
				R.color.category_select_shopping_background_color);

		// 色で判断!
		if (color.equals("category_border_shopping_color")) {
			d = getResources().getColor(
					R.color.category_select_shopping_background_color);
		} else if (color.equals("category_border_public_color")) {
			d = getResources().getColor(
					R.color.category_select_public_background_color);
		} else if (color.equals("category_border_traffic_color")) {
			d = getResources().getColor(
					R.color.category_select_traffic_background_color);
		} else if (color.equals("category_border_eat_color")) {
			d = getResources().getColor(
					R.color.category_select_eat_background_color);
		} else if (color.equals("category_border_lodging_color")) {
			d = getResources().getColor(
					R.color.category_select_lodging_background_color);
		} else if (color.equals("category_border_play_color")) {
			d = getResources().getColor(
					R.color.category_select_play_background_color);
		}

		view.setBackgroundColor(d);

	}
	
	
	/**
	 * Pairs adapter item i with grid child i and gives each the unselected drawable for its colour
	 * name.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void resetCategoryAPI16(GridView gridView) {

		for (int i = 0; i < gridView.getCount(); i++) {

			CategoryItem categoryItemChild = (CategoryItem) mArrayAdapter
					.getItem(i);

			// 色をもたせておく
			resetCategoryBackGround(
					mGridView.getChildAt(i),
					categoryItemChild.getBorderColor());
		}

	}
	
	
	/**
	 * Unselected drawable for a colour name; only an unknown name keeps the initial selected
	 * shopping drawable.
	 */
	private void resetCategoryBackGround(View view, String color) {

		Drawable background = getResources().getDrawable(
				R.drawable.category_select_corner_shopping);

		if (color.equals("category_border_shopping_color")) {
			background = getResources().getDrawable(
					R.drawable.category_corner_shopping);
		} else if (color.equals("category_border_public_color")) {
			background = getResources().getDrawable(
					R.drawable.category_corner_public);
		} else if (color.equals("category_border_traffic_color")) {
			background = getResources().getDrawable(
					R.drawable.category_corner_traffic);
		} else if (color.equals("category_border_eat_color")) {
			background = getResources().getDrawable(
					R.drawable.category_corner_eat);
		} else if (color.equals("category_border_lodging_color")) {
			background = getResources().getDrawable(
					R.drawable.category_corner_lodging);
		} else if (color.equals("category_border_play_color")) {
			background = getResources().getDrawable(
					R.drawable.category_corner_play);
		}

		view.setBackground(background);
	}
	
	
	/**
	 * Paints every grid child the same colour.
	 */
	@SuppressWarnings("deprecation")
	private void resetCategoryAPI14(GridView gridView, int color) {
		
		for (int i = 0; i < gridView.getCount(); i++) {
			mGridView.getChildAt(i).setBackgroundColor(color);
		}
		
	}
	
	/**
	 * Gives the stop button the selected category's border colour, with shopping as the default.
	 */
	private void setOutageBackGroundCategory(String color) {

		int d = getResources().getColor(
				R.color.category_border_shopping_color);

		if (color.equals("category_border_shopping_color")) {
			d = getResources().getColor(
					R.color.category_border_shopping_color);
		} else if (color.equals("category_border_public_color")) {
			d = getResources().getColor(
					R.color.category_border_public_color);
		} else if (color.equals("category_border_traffic_color")) {
			d = getResources().getColor(
					R.color.category_border_traffic_color);
		} else if (color.equals("category_border_eat_color")) {
			d = getResources().getColor(
					R.color.category_border_eat_color);
		} else if (color.equals("category_border_lodging_color")) {
			d = getResources()
					.getColor(
							R.color.category_border_lodging_color);
		} else if (color.equals("category_border_play_color")) {
			d = getResources()
					.getColor(
							R.color.category_border_play_color);
		}

		mButtonOutage.setBackgroundColor(d);

	}

	/**
	 * Locale.toString() yields forms such as "ja_JP" or "en_US", sent as the language parameter.
	 */
	private String getLanguage() {

		// 地域から言語を設定
		Locale currentLocale = Locale.getDefault();
		String locale = currentLocale.toString();

		return locale;
	}

	/**
	 * An empty or null list adds nothing; mMarker ends up as the last marker added.
	 */
	private void setMarker() {

		if (optionTemp != null) {

			for (int i = 0; i < optionTemp.size(); i++) {

				mMarker = map.addMarker(optionTemp.get(i));
			}
		}
	}

	/**
	 * Example: a longitude span of 0.02 gives 111000 * 0.02 = 2220, halved to 1110; a span of 1.0
	 * gives 55500, capped to 50000; a span of 0 or less keeps 500, halved to 250.
	 */
	private int getRange() {

		// 仮置き
		int radiusReturn = 500;

		int MAX_RANGE = 50000;

		Projection mProjection = map.getProjection();

		VisibleRegion mVieVisibleRegion = mProjection.getVisibleRegion();

		// 左の経度
		double left = mVieVisibleRegion.latLngBounds.southwest.longitude;
		// 右の経度
		double right = mVieVisibleRegion.latLngBounds.northeast.longitude;

		double value = right - left;

		// 範囲算出
		if (value > 0) {
			radiusReturn = (int) (111000.0 * value);
		}
		
		radiusReturn = radiusReturn / 2;

		// 縮尺により、取得する範囲を明示、広すぎる場合は上限値を...
		if (radiusReturn > MAX_RANGE) {
			radiusReturn = MAX_RANGE;
		}

		return radiusReturn;

	}

	/**
	 * Clearing selectPosition means the next category tap selects rather than deselects.
	 */
	private void setInitialMask() {

		state = STATE_INITIAL;

		selectPosition = -1;

		mEditTextLinearLayout.setVisibility(View.VISIBLE);
		mEditTextSearch.setVisibility(View.VISIBLE);

		mButtonOutage.setVisibility(View.GONE);
		mTextViewTime.setVisibility(View.GONE);

		mTextViewTime.setText("");

		mHorizontalScrollView.setBackgroundColor(getResources().getColor(R.color.map_type_radiobutton_checkout));

		mGridView.setBackgroundColor(getResources().getColor(R.color.map_type_radiobutton_checkout));

	}

	/**
	 * Leaves backgrounds alone; the grid click handler colours the selected item and the stop
	 * button itself.
	 */
	private void setCategoryMask() {

		state = STATE_CATEGORY;

		mEditTextLinearLayout.setVisibility(View.GONE);
		mEditTextSearch.setVisibility(View.GONE);

		mButtonOutage.setVisibility(View.VISIBLE);
		mButtonOutage.setText(getResources().getString(
				R.string.map_category_stop));

		mTextViewTime.setVisibility(View.GONE);

		mTextViewTime.setText("");

	}

	/**
	 * Shows the route time text and the stop button in the route colour; the grid touch listeners
	 * check the new state.
	 */
	private void setRouteMask() {

		state = STATE_ROUTE;

		mEditTextLinearLayout.setVisibility(View.GONE);
		mEditTextSearch.setVisibility(View.GONE);

		mButtonOutage.setVisibility(View.VISIBLE);
		mButtonOutage.setText(mContext.getResources().getString(
				R.string.map_route_stop));

		// 色変更
		mButtonOutage.setBackgroundColor(getResources().getColor(R.color.map_route_line));

		mTextViewTime.setVisibility(View.VISIBLE);
		mHorizontalScrollView
				.setBackgroundColor(getResources().getColor(R.color.map_search_box_background));
		mGridView.setBackgroundColor(getResources().getColor(R.color.map_search_box_background));

	}

	/**
	 * Tries the last GPS fix, then the network fix, then the map's own location layer; with none,
	 * it shows the alert and uses fixed fallback coordinates. The camera then moves to the result
	 * at zoom 15.
	 */
	private void getLocation() {

		Location location = getLocationByGPS();
		if (location == null) {
			location = getLocationByNetwork();
		}

		if (location == null) {

			// 端末の処理が遅い場合はこの処理が走るかも.
			if (map.getMyLocation() != null) {

				location = map.getMyLocation();
			}
		}

		// location 生かす.
		if (location != null) {

			// 生きている
			Log.d("debug", "Lat = " + location.getLatitude());
			Log.d("debug", "Lng = " + location.getLongitude());

			onLocationChanged(location);
		} else {

			Log.d("debug", "Location is Null");

			showGPSAlertDialog();

			// NULLの場合
			latitude = 35.681382;
			longitude = 139.766084;

			homeLatLng = new LatLng(latitude, longitude);
		}

		if (map != null) {

			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
					latitude, longitude), 15));
		}

	}

	/**
	 * Same lookup chain as getLocation but without a fallback; it returns true for any fix,
	 * including network or map-layer ones, and updates homeLatLng as a side effect.
	 */
	private boolean getGPSOnline() {

		Log.v("debug", "getGPSOnline");

		boolean flag = false;

		Location location = getLocationByGPS();
		if (location == null) {
			location = getLocationByNetwork();
		}

		if (location == null) {
			if (map.getMyLocation() != null) {
				location = map.getMyLocation();
			}
		}

		if (location != null) {
			onLocationChanged(location);
			flag = true;
		}

		return flag;
	}

	/**
	 * Assigned in onActivityCreated only when Play services are available.
	 */
	LocationManager mLocationManager;

	/**
	 * Registers for updates again on each call and returns the last known fix, which can be null
	 * even when the provider is enabled.
	 */
	private Location getLocationByGPS() {

		Location location = null;

		if (mLocationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			mLocationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 0, this);
			location = mLocationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}

		return location;
	}

	private Location getLocationByNetwork() {

		Location location = null;

		if (mLocationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			mLocationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 0, this);
			location = mLocationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		return location;
	}

	/**
	 * Not cancellable, so the single button is the only way to close it.
	 */
	private void showGPSAlertDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());
		alertDialogBuilder.setMessage(R.string.map_gps_off).setCancelable(false);
		alertDialogBuilder.setNegativeButton(R.string.dialog_yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		// ダイアログを表示する
		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	/**
	 * Opens a popup listing the three map types, with the current one highlighted; tapping a
	 * different type switches the map and closes the popup, while tapping the current one leaves
	 * it open.
	 */
	@Override
	public void actionMenuSwitching() {

		// キーボードを隠す
		imManager.hideSoftInputFromWindow(getView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		LinearLayout viewGroup = (LinearLayout) getActivity()
				.getLayoutInflater().inflate(R.layout.popup_map_menu, null);

		final PopupWindow popupWindow = new PopupWindow(getActivity());

		popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(viewGroup);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.clear));

		int x = getView().getWidth() - popupWindow.getWidth() / 2;

		// A negative offset lifts the popup from the map anchor to near the top; with heightMap
		// 1348 and an edit layout of 100, y is -1448.
		int y = -heightMap - mEditTextLinearLayout.getHeight();

		popupWindow.showAsDropDown(getView().findViewById(R.id.map), x, y);

		mTextMapTypeStandard = (TextView) viewGroup
				.findViewById(R.id.map_popup_standard);
		mTextMapTypeHybrid = (TextView) viewGroup
				.findViewById(R.id.map_popup_hybrid);
		mTextMapTypeSatellite = (TextView) viewGroup
				.findViewById(R.id.map_popup_satellite);


		switch (map.getMapType()) {
		case GoogleMap.MAP_TYPE_NORMAL:

			mTextMapTypeStandard.setTextColor(getResources().getColor(R.color.map_route_botton_background));

			break;
		case GoogleMap.MAP_TYPE_HYBRID:

			mTextMapTypeHybrid.setTextColor(getResources().getColor(R.color.map_route_botton_background));
			break;

		case GoogleMap.MAP_TYPE_SATELLITE:

			mTextMapTypeSatellite.setTextColor(getResources().getColor(R.color.map_route_botton_background));

			break;
		default:
			break;
		}

		mTextMapTypeStandard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (map.getMapType() != GoogleMap.MAP_TYPE_NORMAL) {
					map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					popupWindow.dismiss();
				}

			}
		});

		mTextMapTypeHybrid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (map.getMapType() != GoogleMap.MAP_TYPE_HYBRID) {
					map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
					popupWindow.dismiss();
				}

			}
		});

		mTextMapTypeSatellite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (map.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
					map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					popupWindow.dismiss();
				}

			}
		});

	}
	
	
	/**
	 * Used with the stored action bar height to size the map in the layout listener.
	 */
	private int getDispHeight() {
	  WindowManager wm = (WindowManager) mContext
	    .getSystemService(Context.WINDOW_SERVICE);
	  Display disp = wm.getDefaultDisplay();
	  return disp.getHeight();
	 }

}
