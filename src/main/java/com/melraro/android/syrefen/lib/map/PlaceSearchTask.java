/*
 * Runs a place search in two background steps and shows the hits on a map. This task fetches the
 * text at the HTTPS URL passed as its first execute argument. Its onPostExecute then starts the
 * inner ParserTask, which turns the JSON "results" array into title, snippet, lat and lng maps off
 * the UI thread. Back on the UI thread, each hit becomes a marker, its options are kept in the
 * list getMarkerOptions returns, and the camera is fitted to the first and last hit. No hits
 * clears the map and shows a centered toast; the dialog passed in is hidden in both cases.
 */
package com.melraro.android.syrefen.lib.map;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.melraro.android.syrefen.lib.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceSearchTask extends AsyncTask<String, Void, String> {

	Context mContext;

	/**
	 * Replaced by each marker ParserTask adds, so after a search it holds the marker of the last
	 * hit.
	 */
	Marker mMarker;

	/**
	 * Filled on the UI thread in ParserTask.onPostExecute; getMarkerOptions hands out this same
	 * list, so it stays empty until parsing has finished.
	 */
	ArrayList<MarkerOptions> mMarkerOptions;

	GoogleMap map;

	Dialog mDialog;

	public PlaceSearchTask(Context context, GoogleMap map, Dialog dialog,
			Marker marker) {

		mContext = context;

		this.map = map;

		mDialog = dialog;

		mMarker = marker;

		mMarkerOptions = new ArrayList<MarkerOptions>();

	}

	public ArrayList<MarkerOptions> getMarkerOptions() {

		return mMarkerOptions;

	}

	@Override
	protected String doInBackground(String... query) {

		// Only the first argument is read, and it must be an HTTPS URL because downloadUrl casts
		// the connection to HttpsURLConnection.
		String url = query[0];

		// A failed download leaves this as the empty string, which is not valid JSON, so
		// ParserTask ends with null and shows the no-hit toast.
		String data = "";

		try {

			data = downloadUrl(url);

		} catch (Exception e) {

			Log.d("BackGround Task", e.toString());

		}

		return data;

	}

	@Override
	protected void onPostExecute(String result) {

		super.onPostExecute(result);

		// Parsing runs in a second AsyncTask so the JSON work stays off the UI thread;
		// onPostExecute itself runs on the UI thread, where execute has to be called.
		ParserTask parserTask = new ParserTask();

		parserTask.execute(result);

	}

	private String downloadUrl(String strUrl) throws IOException {

		String data = "";

		InputStream inputStream = null;

		HttpsURLConnection urlConnection = null;

		try {

			URL url = new URL(strUrl);

			// Creating an https connection to communicate with url
			urlConnection = (HttpsURLConnection) url.openConnection();

			// Connecting to url
			urlConnection.connect();

			// Reading data from url
			inputStream = urlConnection.getInputStream();

			BufferedReader bufferedReader = new BufferedReader(

			new InputStreamReader(inputStream));

			StringBuffer sb = new StringBuffer();

			String line = "";

			// readLine drops the line breaks, so the lines are joined with no separator, which
			// JSON tolerates.
			while ((line = bufferedReader.readLine()) != null) {

				sb.append(line);

			}

			data = sb.toString();

			bufferedReader.close();

		} catch (Exception e) {

			// Errors inside the try are logged and swallowed, so the caller gets the empty string
			// rather than an exception.
			Log.d("Exception while downloading url", e.toString());

		} finally {

			if (inputStream != null) {
				inputStream.close();
			}

			urlConnection.disconnect();

		}

		return data;

	}

	// parser
	private class parseJsonpOfDirectionAPI {

		/**
		 * Builds one HashMap per entry of "results", with string values under "title", "snippet",
		 * "lat" and "lng". A missing key throws JSONException, which ends the loop and returns the
		 * entries collected before it.
		 */
		public List parse(JSONObject jObject) {

			List results = new ArrayList();

			try {

				JSONObject jsonGeometry, jsonLocation;
				JSONArray jsonResult;
				String jsonTitle, jsonSnippet;

				jsonResult = jObject.getJSONArray("results");

				for (int i = 0; i < jsonResult.length(); i++) {

					jsonGeometry = ((JSONObject) jsonResult.get(i))
							.getJSONObject("geometry");

					jsonTitle = ((JSONObject) jsonResult.get(i)).getString(
							"name");

					jsonSnippet = ((JSONObject) jsonResult.get(i)).getString(
							"formatted_address");

					HashMap hm = new HashMap();

					hm.put("title", jsonTitle);

					hm.put("snippet", jsonSnippet);

					// These loops run once per key of geometry and of location, but each pass
					// writes the same two values, so each map ends with one lat/lng pair.
					for (int j = 0; j < jsonGeometry.length(); j++) {

						jsonLocation = jsonGeometry.getJSONObject("location");

						for (int k = 0; k < jsonLocation.length(); k++) {

							// Coordinates are stored as text and turned back into doubles with
							// Double.parseDouble in ParserTask.onPostExecute.
							hm.put("lat", Double.toString(jsonLocation
									.getDouble("lat")));

							hm.put("lng", Double.toString(jsonLocation
									.getDouble("lng")));

						}

					}

					results.add(hm);

				}

			} catch (JSONException e) {

				e.printStackTrace();

			} catch (Exception e) {

			}

			return results;

		}

	}

	/** A class to parse the Google Places in JSON format */
	private class ParserTask extends AsyncTask<String, Integer, List> {

		// Parsing the data in non-ui thread
		@Override
		protected List doInBackground(String... jsonData) {

			JSONObject jsonObject;

			List places = null;

			try {
				// Any parse failure, including empty input, leaves places null, which
				// onPostExecute handles the same way as zero hits.
				jsonObject = new JSONObject(jsonData[0]);

				parseJsonpOfDirectionAPI parser = new parseJsonpOfDirectionAPI();

				places = parser.parse(jsonObject);

			} catch (Exception e) {

				e.printStackTrace();

			}

			return places;

		}

		@Override
		protected void onPostExecute(List result) {
			if (result == null || result.size() == 0) {
				// もし何も検索されていなかったらエラーを発生させる
				// マップのマーカを削除する
				map.clear();
				// 表示するメッセージを取得する
				String errorMessage = mContext.getResources().getString(R.string.map_keyword_miss);
				// エラーメッセージのトーストを作成する
				Toast error = Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG);
				// 表示位置を画面中央にする
				error.setGravity(Gravity.CENTER, 0, 0);
				// エラーメッセージを表示する
				error.show();
			} else {

				// Only the first and last hits frame the camera; hits in between still get markers
				// but can lie outside the view.
				LatLng beginningLatLng = null;
				LatLng endLatLng = null;
	
				for (int i = 0; i < result.size(); i++) {
	
					MarkerOptions markerOptions = new MarkerOptions();
	
					HashMap hmPlace = (HashMap) result.get(i);
	
					double lat = Double.parseDouble((String) hmPlace.get("lat"));
	
					double lng = Double.parseDouble((String) hmPlace.get("lng"));
	
					markerOptions.position(new LatLng(lat, lng));
	
					markerOptions.title((String) hmPlace.get("title"));
	
					markerOptions.snippet((String) hmPlace.get("snippet"));
	
					mMarkerOptions.add(markerOptions);
	
					mMarker = map.addMarker(markerOptions);
	
					// set beginnningLatLng
					if (i == 0) {
						beginningLatLng = new LatLng(lat, lng);
	
					}
	
					// set endLatlng
					if (i > 0 && i == result.size() - 1) {
						endLatLng = new LatLng(lat, lng);
	
					}
	
				}
	
				if (endLatLng == null) {
					// 検索したものが一つだけだった場合のカメラワークの処理
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(
							beginningLatLng, 15));
	
				} else {
					// 検索したものが複数あった場合のカメラワーク
					LatLng southwestLatLng = getLatLng(beginningLatLng,
							endLatLng)[0];
					LatLng northeastLaLng = getLatLng(beginningLatLng,
							endLatLng)[1];
	
					// The 70 passed with these bounds is the padding in pixels between the bounds
					// and the map edge.
					LatLngBounds latLngBounds = new LatLngBounds(
							southwestLatLng, northeastLaLng);
	
					// set the camera to the greatest possible zoom level that
					// includes the
					// bounds
					
					// 最大のズームにして範囲内でカメラを回す
					map.moveCamera(CameraUpdateFactory.newLatLngBounds(
							latLngBounds, 70));
	
					// Two close hits would zoom in very far, so the zoom is capped at 15, the
					// level used for a single hit.
					if (map.getCameraPosition().zoom > 15) {
	
						map.moveCamera(CameraUpdateFactory.zoomTo(15));
	
					}
	
				}
			}

			// Called after both branches, so the dialog closes whether or not anything was found.
			mDialog.hide();
		}
	}

	/**
	 * Orders two points into the southwest/northeast pair that LatLngBounds expects. Example:
	 * (35.7, 139.6) and (35.6, 139.8) give southwest (35.6, 139.6) and northeast (35.7, 139.8).
	 * Equal values fall into the else branches and give the same pair.
	 */
	private LatLng[] getLatLng(LatLng location, LatLng distanceMaxLatLng) {

		double maxLat, minLat, maxLng, minLng;
		LatLng getLatLang[] = new LatLng[2];

		if (location.latitude > distanceMaxLatLng.latitude) {
			maxLat = location.latitude;
			minLat = distanceMaxLatLng.latitude;

		} else {
			maxLat = distanceMaxLatLng.latitude;
			minLat = location.latitude;

		}

		if (location.longitude > distanceMaxLatLng.longitude) {
			maxLng = location.longitude;
			minLng = distanceMaxLatLng.longitude;

		} else {
			maxLng = distanceMaxLatLng.longitude;
			minLng = location.longitude;
		}

		getLatLang[0] = new LatLng(minLat, minLng);
		getLatLang[1] = new LatLng(maxLat, maxLng);

		return getLatLang;
	}

}
