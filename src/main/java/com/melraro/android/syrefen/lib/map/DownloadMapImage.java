/*
 * Downloads one image over HTTP GET by appending the form-encoded parameters to the given URL and
 * decoding the response body into a Bitmap. Any failure, including a status other than 200, gives
 * null instead of an exception. The call blocks, so the fragment runs it inside its background
 * task.
 */
package com.melraro.android.syrefen.lib.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadMapImage {
    //URLの接続に関する定数
    public static final int HTTP_CONNECTION_TIMEOUT = 30 * 1000; // 接続のタイムアウト
    public static final int HTTP_SO_TIMEOUT = 30 * 1000; // 通信のタイムアウト

    public Bitmap download(String urlString, ArrayList<NameValuePair> param){
    	Bitmap bitmap = null;
    	try {
    		//Httpクライアント
    		final DefaultHttpClient client = new DefaultHttpClient();
    		//クライアントパラメータ
    		final HttpParams httpParams = client.getParams();
    		//接続のタイムアウト
    		HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_CONNECTION_TIMEOUT);
    		// 通信のタイムアウト
    		HttpConnectionParams.setSoTimeout(httpParams, HTTP_SO_TIMEOUT);

       		//GET送信
            HttpGet request = new HttpGet();
            String query = URLEncodedUtils.format(param, "UTF-8");// UTF-8でエンコード
			// The parameters are form-encoded after "?", so a center of "35.0,139.0" is sent as
			// center=35.0%2C139.0.
			request.setURI(new URI(urlString + "?" + query));

			//レスポンス取得
			HttpResponse response = client.execute(request);
			//ステータス取得
			final StatusLine status = response.getStatusLine();
			//ステータスのチェック
			if (status.getStatusCode() != HttpStatus.SC_OK) {
			// Thrown only to reach the catch below, which makes the method return null.
			throw new HttpException();
			}
			//レスポンスからエンティティ取得
			final HttpEntity entity = response.getEntity();
			//エンティティから入力ストリーム取得
			final InputStream in = entity.getContent();

			// decodeStream gives null when the body is not a decodable image, so the caller can
			// also get null after a 200 response.
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// Shutdown is reached only on success; on any exception the method returns null
			// without it.
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
		}
		return bitmap;
    }
}
