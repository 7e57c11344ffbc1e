package com.melraro.android.syrefen.lib;

import android.os.Build;

/**
 * OSバージョン判定
 */
public class AndroidVersionUtils {

	/**
	 * Honeycomb(API 11)以上かどうか
	 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
