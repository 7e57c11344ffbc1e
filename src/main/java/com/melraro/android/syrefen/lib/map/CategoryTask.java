/*
 * Fetches a JSON document over HTTPS and turns its places into markers on a GoogleMap through two
 * chained AsyncTasks. execute(url) downloads the body on a worker thread; onPostExecute then
 * starts ParserTask, which parses on another worker thread and, back on the main thread, adds one
 * marker per result with an icon chosen from categoryTitle. Each MarkerOptions added is also kept
 * in mMarkerOptions, and mMarker ends as the last marker placed. A failed download yields an empty
 * string, which makes parsing fail and clears the map.
 */
package com.melraro.android.syrefen.lib.map;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.melraro.android.syrefen.lib.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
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

public class CategoryTask extends AsyncTask<String, Void, String> {

    /**
     * Receives the markers; it is touched only in ParserTask.onPostExecute, on the main thread.
     */
    GoogleMap map;
    // マーカー情報
    Marker mMarker;
    // 引数を保持しとく
    Context mContext;
    /**
     * Resource-style category name that setOptionImage compares against to pick the marker icon.
     */
    String categoryTitle;
    ArrayList<MarkerOptions> mMarkerOptions;

    public CategoryTask(Context context, GoogleMap mmap, Marker mmarker, String ctitle) {
        mContext = context;
        map = mmap;
        mMarker = mmarker;
        categoryTitle = ctitle;

        // Marker を順次突っ込むArrayList を生成。
        mMarkerOptions = new ArrayList<MarkerOptions>();
    }

    /**
     * Returns the live list, not a copy; it stays empty until ParserTask.onPostExecute has run.
     */
    public ArrayList<MarkerOptions> getMarkerOptions() {
        return mMarkerOptions;
    }

    @Override
    protected String doInBackground(String... urls) {
        // For storing data from web service
        String data = "";

        try {
            // Fetching the data from web service
            data = downloadUrl(urls[0]);
        } catch (Exception e) {
            Log.d("BackGround Task", e.toString());
        }
        return data;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Parsing runs in a second AsyncTask because onPostExecute is on the main thread; starting
        // it here keeps download and parse in order.
        ParserTask parserTask = new ParserTask();

        // Invokes the thread for parsing the JSON data
        parserTask.execute(result);
    }

    /**
     * Reads the whole response into one string; readLine drops line breaks, which JSON tolerates
     * because they can only fall between tokens. The URL must use https, since the connection is
     * cast to HttpsURLConnection, and exceptions inside the try block are logged and leave data as
     * "".
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpsURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpsURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        } catch (Exception e) {
            Log.d("Exception while downloading url", e.toString());
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Chooses the icon by exact match of categoryTitle against the category names below; the title
     * is set once in the constructor, so all markers of one task share an icon.
     */
    private void setOptionImage(MarkerOptions option) {
        BitmapDescriptor iconOptions;

        if (categoryTitle.equals("category_name_supermarket")) {
            iconOptions = BitmapDescriptorFactory.fromResource(R.drawable.supermarket_o);
        } else if (categoryTitle.equals("category_name_pharmacy")) {
            iconOptions = BitmapDescriptorFactory.fromResource(R.drawable.drugstore_o);
        } else if (categoryTitle.equals("category_name_shoppingmall")) {
            iconOptions = BitmapDescriptorFactory.fromResource(R.drawable.shoppingmall_o);
        } else if (categoryTitle.equals("category_name_conveniencestore")) {
            iconOptions = BitmapDescriptorFactory.fromResource(R.drawable.convenience_o);
        } else if (categoryTitle.equals("category_name_atm")) {
            iconOptions = BitmapDescriptorFactory.fromResource(R.drawable.atm_o);
        } else if (categoryTitle.equals("category_name_bank")) {
            iconOptions = BitmapDescriptorFactory.fromResource(R.drawable.bank_o);
        } else if (categoryTitle.equals("category_name_hospital")) {
            iconOptions = BitmapDescriptorFactory.fromResource(R.drawable.hospital_o);
        } else if (categoryTitle.equals("category_name_postoffice")) {
            iconOptions = BitmapDescriptorFactory.fromResource(R.drawable.postoffice_o);
        } else if (categoryTitle.equals("category_name_police")) {
            iconOptions = BitmapDescriptorFactory.fromResource(R.drawable.police_o);
        } else if (categoryTitle.equals("category_name_airport")) {
            iconOptions = BitmapDescriptorFactory.fromResource(R.drawable.airport_o);
        } else if (categoryTitle.equals("category_name_busstation")) {
            iconOptions = BitmapDescriptorFactory.fromResource(R.drawable.bus_station_o);
        } else if (categoryTitle.equals("category_name_subwaystation")) {
            iconOptions = BitmapDescriptorFactory.fromResource(R.drawable.subway_o);
        } else if (categoryTitle.equals("category_name_taxistand")) {
            iconOptions = BitmapDescriptorFactory.fromResource(R.drawable.taxi_o);
        } else if (categoryTitle.equals("category_name_trainstation")) {
            iconOptions = BitmapDescriptorFactory.fromResource(R.drawable.train_station_o);
        } else if (categoryTitle.equals("category_name_carrental")) {
            iconOptions = BitmapDescriptorFactory.fromResource(R.drawable.rental_car_o);
        } else if (categoryTitle.equals("category_name_cafe")) {
            iconOptions = BitmapDescriptorFactory.fromResource(R.drawable.cafe_o);
        } else if (categoryTitle.equals("category_name_restaurant")) {
            iconOptions = BitmapDescriptorFactory.fromResource(R.drawable.restaurant_o);
        } else if (categoryTitle.equals("category_name_bar")) {
            iconOptions = BitmapDescriptorFactory.fromResource(R.drawable.bar_o);
        } else if (categoryTitle.equals("category_name_nightclub")) {
            iconOptions = BitmapDescriptorFactory.fromResource(R.drawable.nightclub_o);
        } else if (categoryTitle.equals("category_name_lodging")) {
            iconOptions = BitmapDescriptorFactory.fromResource(R.drawable.hotel_o);
        } else if (categoryTitle.equals("category_name_amusementpark")) {
            iconOptions = BitmapDescriptorFactory.fromResource(R.drawable.amuse_o);
        } else if (categoryTitle.equals("category_name_museum")) {
            iconOptions = BitmapDescriptorFactory.fromResource(R.drawable.mus_o);
        } else if (categoryTitle.equals("category_name_aquarium")) {
            iconOptions = BitmapDescriptorFactory.fromResource(R.drawable.aqua_o);
        } else if (categoryTitle.equals("category_name_zoo")) {
            iconOptions = BitmapDescriptorFactory.fromResource(R.drawable.zoo_o);
        } else if (categoryTitle.equals("category_name_park")) {
            iconOptions = BitmapDescriptorFactory.fromResource(R.drawable.park_o);
        } else {
            // 不明な場合はとりあえず表示
            iconOptions = BitmapDescriptorFactory.fromResource(R.drawable.supermarket_o);
        }
        option.icon(iconOptions);
    }


    /**
     * Converts the top-level "results" array into a raw List of HashMaps with the keys title,
     * snippet, lat and lng, taken from each entry's name, vicinity and geometry.location.
     */
    private class ParseJsonpOfDirectionAPI {
        public List parse(JSONObject jObject) {

            List results = new ArrayList();

            // Both catches sit outside the loop, so an entry missing a field stops parsing at that
            // entry while the maps gathered so far are still returned.
            try {
                JSONArray jResults = jObject.getJSONArray("results");
                for (int i = 0; i < jResults.length(); i++) {
                    JSONObject jGeometry = ((JSONObject) jResults.get(i)).getJSONObject("geometry");

                    String title = ((JSONObject) jResults.get(i)).getString("name");
                    String snip = ((JSONObject) jResults.get(i)).getString("vicinity");
                    HashMap<String, String> hm = new HashMap<String, String>();
                    hm.put("title", title);
                    hm.put("snippet", snip);
                    // Repeated passes write the same lat and lng values, so each map ends with a
                    // single pair, kept as text from Double.toString.
                    for (int j = 0; j < jGeometry.length(); j++) {
                        JSONObject content_location = jGeometry.getJSONObject("location");
                        for (int k = 0; k < content_location.length(); k++) {
                            hm.put("lat", Double.toString(content_location.getDouble("lat")));
                            hm.put("lng", Double.toString(content_location.getDouble("lng")));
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


    /**
     * For example,
     * {"results":[{"name":"A","vicinity":"B","geometry":{"location":{"lat":35.0,"lng":139.0}}}]}
     * yields one marker at (35.0, 139.0) titled "A" with snippet "B".
     */
    private class ParserTask extends AsyncTask<String, Integer, List> {

        // Parsing the data in non-ui thread
        @Override
        protected List doInBackground(String... jsonData) {

            JSONObject jObject;
            // Stays null when the text is not a JSON object, which onPostExecute handles by
            // clearing the map.
            List results = null;

            try {
                jObject = new JSONObject(jsonData[0]);

                // Starts parsing data
                ParseJsonpOfDirectionAPI parser = new ParseJsonpOfDirectionAPI();
                results = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return results;
        }

        // Executed after the complete execution of doInBackground() method
        @Override
        protected void onPostExecute(List result) {

            // Clearing removes all existing markers, while the other branch adds to whatever the
            // map already shows without removing anything.
            if (result == null || result.size() == 0) {
                map.clear();
            } else {
                for (int i = 0; i < result.size(); i++) {
                    MarkerOptions option = new MarkerOptions();
                    HashMap<String, String> hm = (HashMap<String, String>) result.get(i);
                    // Coordinates are parsed back from the text form the parser stored.
                    double lat = Double.parseDouble(hm.get("lat"));
                    double lng = Double.parseDouble(hm.get("lng"));
                    option.position(new LatLng(lat, lng));
                    option.title(hm.get("title"));
                    option.snippet(hm.get("snippet"));
                    // マーカのカテゴリ毎にイメージを変える
                    setOptionImage(option);
                    mMarkerOptions.add(option);
                    // Overwritten on each pass, so after the loop it refers to the last marker
                    // added.
                    mMarker = map.addMarker(option);
                }
            }
        }
    }
}
