/*
 * Static helpers for the app: date strings in one fixed pattern, month names, dp-to-pixel scaling,
 * saving PNGs, checking the network, an offline dialog, and converting coordinates between decimal
 * degrees and a degrees/minutes/seconds rational text. latlong2GeoFormat and latlongdoubleFormat
 * work as a pair: the second parses the text the first writes.
 */
package com.melraro.android.syrefen.lib.etc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;

import com.melraro.android.syrefen.lib.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 汎用的なメソッドをまとめたクラス.
 *
 */
public class AppUtility {

	/**
	 * getStringSystemTime writes with this pattern and getDate parses with it, so a change here
	 * must keep both in step.
	 */
	public static String DATE_FORMAT = "yyyy/MM/dd kk:mm:ss";

	/**
	 * 現在日付取得
	 *
	 * @return
	 */
	public static String getStringSystemTime() {
		return (String) DateFormat.format(DATE_FORMAT, Calendar.getInstance());
	}

	/**
	 * 文字列を日付に変換.
	 *
	 * @param dateStr
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date getDate(String dateStr) {
		Date date = null;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
			date = sdf.parse(dateStr);
		} catch (ParseException e) {
			// A string that does not match the pattern is logged and gives null.
			Log.e("error", "", e);
		}
		return date;

	}

	/**
	 * 月名取得
	 *
	 * @param date
	 * @return
	 */
	public static String getMonthEnName(String date) {
		List<String> month_en_list = new ArrayList<String>();
		// The placeholder at index 0 lets the month number index the list directly.
		month_en_list.add("Dummy");
		month_en_list.add("JANUARY");
		month_en_list.add("FEBRUARY");
		month_en_list.add("MARCH");
		month_en_list.add("APRIL");
		month_en_list.add("MAY");
		month_en_list.add("JUNE");
		month_en_list.add("JULY");
		month_en_list.add("AUGUST");
		month_en_list.add("SEPTEMBER");
		month_en_list.add("OCTOBER");
		month_en_list.add("NOVEMBER");
		month_en_list.add("DECEMBER");

		// Reads characters 5 and 6, which are the month in a "yyyy/MM/..." string; for example
		// "yyyy/03/..." gives 3 and returns "MARCH". Any other layout throws.
		int month_seq = Integer.valueOf(date.substring(5, 7));
		return month_en_list.get(month_seq);
	}

	/**
	 * dpからピクセル数に変換.
	 *
	 * @param dp
	 * @param context
	 * @return
	 */
	public static float convertDpToPixel(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// 160 dpi is the baseline density: 10 dp at 480 dpi gives 10 * 3 = 30 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	public static void saveBitmapPNG(Bitmap bitmap, String outFileName) {
		File outFile = new File(outFileName);

		FileOutputStream outSrm = null;
		try {
			outSrm = new FileOutputStream(outFile);
			// PNG is lossless, so the quality value 100 has no effect; any failure is swallowed
			// and can leave a partial file.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outSrm);
			outSrm.flush();
		} catch (Exception e) {
		} finally {
			if (outSrm != null)
				try {
					outSrm.close();
				} catch (IOException e) {
				}
		}
	}

	/**
	 *
	 * @param context
	 * @return context==null : false
	 */
	public static boolean isNetWork(Context context){
		boolean isConnection = false;
		if(context != null){
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nInfo = mConnectivityManager.getActiveNetworkInfo();
		    if( nInfo!= null  && nInfo.isConnected()){
		    	isConnection = true;
		    }
		}
		return isConnection;
	}

	/**
	 * OFFLINE警告ダイアログ呼び出し
	 */
	public static void showDialogOffline(Context context){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder
		.setCancelable(false)
		.setTitle(R.string.app_name)
		.setMessage(R.string.offline_msg)
		.setPositiveButton(R.string.dialog_ok, null)
		.show();
	}

	/**
	 * 緯度経度をGeo Formatに変換
	 */
	public static String latlong2GeoFormat(double latlong){

		// 緯度を度・分・秒(1/100秒)に分解。南緯・西経の符号はRefタグが持つ
		Double _latlong = Math.abs(latlong);
		// Every part is cut toward zero, not rounded. For example 12.5625 gives degrees 12, exact
		// minutes 33.75, minutes 33, then 0.75 * 6000 = 4500, producing "12/1,33/1,4500/100". The
		// sign is dropped by the abs above.
		int degrees = _latlong.intValue();
		double exactMinutes = (_latlong - degrees)*60;
		int minutes = (int)exactMinutes;
		double exactHundredthSeconds = (exactMinutes - minutes)*6000;
		int hundredthSeconds = (int)exactHundredthSeconds;

		// フォーマットを合わせる
		String formatLatlong = String.format("%d/1,%d/1,%d/100", degrees, minutes, hundredthSeconds);

		return formatLatlong;
	}


	/**
	 * 緯度経度小数点表記へフォーマットする
	 */
	public static String latlongdoubleFormat(String latlong){

		// 緯度を意味で分解
		String degrees="",minutes="",seconds="",secondsDenominator="";
		// Takes the numerators of degrees, minutes and seconds plus the seconds denominator, and
		// treats the degree and minute denominators as 1. If there are several matches, the last
		// one wins; if there are none, the fields stay empty and parseDouble below throws.
		Pattern ptn = Pattern.compile("(\\d.*)\\/\\d.*,(\\d.*)\\/\\d.*,(\\d.*)\\/(\\d.*)",Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
	    Matcher mt = ptn.matcher(latlong);
	    while(mt.find())
	    {
	        degrees = mt.group(1);
	        minutes = mt.group(2);
	        seconds = mt.group(3);
	        secondsDenominator = mt.group(4);

	}

		// 度 + 分/60 + 秒/3600 (秒は分子/分母)
		String all_num = String.valueOf(Double.parseDouble(degrees) + Double.parseDouble(minutes) / 60
				+ Double.parseDouble(seconds) / Double.parseDouble(secondsDenominator) / 3600);

		System.out.println(all_num);
		return (all_num);
	}
}
