/*
 * Reads the member ID saved in app preferences under the key "member_id".
 */
package com.melraro.android.syrefen.lib;

import android.content.Context;

import com.melraro.android.syrefen.lib.settings.AppPreferences;

public class Member {

	public static String getID(Context context) {
		String ret = AppPreferences.getString(context, "member_id");
		return ret;
	}
}
