package com.melraro.android.syrefen.lib;

import android.util.Log;

import com.melraro.android.syrefen.lib.settings.SettingManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Shortens a URL through the goo.gl URL-shortener service (POST {"longUrl": ...}, the answer's "id" is
 * the short URL). It blocks, so it runs on a worker thread.
 */
public class Googl {
	private static final String SHORTENER_URL = "https://www.googleapis.com/urlshortener/v1/url";
	public static final int HTTP_TIMEOUT = 30 * 1000;

	public Googl() {
	}

	/**
	 * Returns the short URL, or longUrl itself when the service cannot be reached or answers no id.
	 */
	public String download(String longUrl) {
		String shortUrl = longUrl;
		HttpsURLConnection urlConnection = null;
		try {
			String key = SettingManager.GetContext().getString(R.string.google_play_services_api_key);
			URL url = new URL(SHORTENER_URL + "?key=" + key);
			urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(HTTP_TIMEOUT);
			urlConnection.setReadTimeout(HTTP_TIMEOUT);
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoOutput(true);
			urlConnection.setRequestProperty("Content-Type", "application/json");

			JSONObject request = new JSONObject();
			request.put("longUrl", longUrl);
			OutputStream out = urlConnection.getOutputStream();
			out.write(request.toString().getBytes("UTF-8"));
			out.close();

			BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
			StringBuffer sb = new StringBuffer();
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();

			String id = new JSONObject(sb.toString()).optString("id", "");
			if (!id.equals("")) {
				shortUrl = id;
			}
		} catch (Exception e) {
			Log.d("Googl", e.toString());
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return shortUrl;
	}
}
