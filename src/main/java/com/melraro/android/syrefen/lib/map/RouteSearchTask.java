package com.melraro.android.syrefen.lib.map;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.melraro.android.syrefen.lib.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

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
import org.json.JSONObject;

/**
 * Two-stage route search, like PlaceSearchTask: this task downloads the Directions answer off the UI
 * thread, then ParserTask reads the first route, draws it on the map and puts its walking time in the
 * time view. The caller hears of the result through AsyncTaskCallbacks.
 */
public class RouteSearchTask extends AsyncTask<String, Void, String> {

	Context mContext;

	GoogleMap map;

	Dialog mDialog;

	// 目的地
	LatLng mGoLatLng;

	AsyncTaskCallbacks mCallbacks;

	TextView mTextViewTime;

	int mState;

	EditText mEditTextSearch;

	Button mButtonOutage;

	public RouteSearchTask(Context context, GoogleMap map, Dialog dialog,
			LatLng goLatLng, AsyncTaskCallbacks callbacks, TextView textViewTime,
			int state, EditText editTextSearch, Button buttonOutage) {

		mContext = context;
		this.map = map;
		mDialog = dialog;
		mGoLatLng = goLatLng;
		mCallbacks = callbacks;
		mTextViewTime = textViewTime;
		mState = state;
		mEditTextSearch = editTextSearch;
		mButtonOutage = buttonOutage;
	}

	@Override
	protected String doInBackground(String... url) {

		String data = "";

		try {
			data = downloadUrl(url[0]);
		} catch (Exception e) {
			Log.d("BackGround Task", e.toString());
		}

		// After any failure, data stays empty and ParserTask reports the route as missing.
		return data;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		ParserTask parserTask = new ParserTask();

		parserTask.execute(result);
	}

	private String downloadUrl(String strUrl) throws IOException {

		String data = "";

		InputStream inputStream = null;

		HttpsURLConnection urlConnection = null;

		try {
			URL url = new URL(strUrl);

			urlConnection = (HttpsURLConnection) url.openConnection();

			urlConnection.connect();

			inputStream = urlConnection.getInputStream();

			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream, "UTF-8"));

			StringBuffer sb = new StringBuffer();

			String line = "";

			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
			}

			data = sb.toString();

			bufferedReader.close();

		} catch (Exception e) {
			Log.d("Exception while downloading url", e.toString());
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return data;
	}

	// parser
	private class parseJsonpOfDirectionAPI {

		/**
		 * Reads the first leg of the first route: its duration text and the points of the route's
		 * overview polyline. Returns null when the answer holds no route.
		 */
		public HashMap<String, Object> parse(JSONObject jObject) throws Exception {

			JSONArray jRoutes = jObject.getJSONArray("routes");
			if (jRoutes.length() == 0) {
				return null;
			}
			JSONObject jRoute = jRoutes.getJSONObject(0);
			JSONObject jLeg = jRoute.getJSONArray("legs").getJSONObject(0);

			HashMap<String, Object> route = new HashMap<String, Object>();
			route.put("duration", jLeg.getJSONObject("duration").getString("text"));
			route.put("distance", jLeg.getJSONObject("distance").getString("text"));
			route.put("points", decodePoly(jRoute.getJSONObject("overview_polyline").getString("points")));

			return route;
		}

		/**
		 * Decodes an encoded polyline: each value is a zigzag-coded difference in 1e-5 degrees,
		 * written in 5-bit chunks offset by 63, latitude first.
		 */
		private List<LatLng> decodePoly(String encoded) {

			List<LatLng> poly = new ArrayList<LatLng>();
			int index = 0, len = encoded.length();
			int lat = 0, lng = 0;

			while (index < len) {
				int b, shift = 0, result = 0;
				do {
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

				shift = 0;
				result = 0;
				do {
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

				poly.add(new LatLng(lat / 1E5, lng / 1E5));
			}

			return poly;
		}
	}

	/** Parses the Directions answer off the UI thread, then draws the route on it. */
	private class ParserTask extends AsyncTask<String, Integer, HashMap<String, Object>> {

		@Override
		protected HashMap<String, Object> doInBackground(String... jsonData) {

			HashMap<String, Object> route = null;

			try {
				JSONObject jObject = new JSONObject(jsonData[0]);

				route = new parseJsonpOfDirectionAPI().parse(jObject);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return route;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> route) {

			mDialog.hide();

			if (route == null) {
				// ルートが取れなかった
				String errorMessage = mContext.getResources().getString(R.string.map_route_miss);
				Toast error = Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT);
				error.setGravity(Gravity.CENTER, 0, 0);
				error.show();

				mCallbacks.onTaskCancelled();
				return;
			}

			// ルートを描画
			PolylineOptions lineOptions = new PolylineOptions();
			lineOptions.addAll((List<LatLng>) route.get("points"));
			lineOptions.width(10);
			lineOptions.color(mContext.getResources().getColor(R.color.map_route_line));
			map.addPolyline(lineOptions);

			// 所要時間
			mTextViewTime.setText((String) route.get("duration"));
			mTextViewTime.setBackgroundResource(R.drawable.route_time);
			mTextViewTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.appbar_man_walk, 0, 0, 0);

			// 検索ボックスを隠して終了ボタンを出す
			mEditTextSearch.setVisibility(View.GONE);
			mButtonOutage.setVisibility(View.VISIBLE);

			mCallbacks.onTaskFinished();
		}
	}
}
