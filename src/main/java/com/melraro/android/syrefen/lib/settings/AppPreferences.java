/*
 * Stores app settings in the default SharedPreferences. The generic put and get helpers take a
 * Context and a key. The named setters and getters use fixed keys and the application context from
 * SettingManager, so SettingManager.CreateInstance must have run before they are called. Every put
 * commits before it returns. A missing key reads as 0, false, an empty string, or a Date at time
 * 0.
 */
package com.melraro.android.syrefen.lib.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Date;

/**
 * <B>AppPreferences.java</B><br>
 * 設定値の保存と読み出し<br>
 */
public class AppPreferences
{
	/**
	 * Stored key names; renaming one leaves values saved under the old name unread.
	 */
	private static final String KEY_FIRST_BOOT = "first_boot";
	private static final String KEY_ACTION_BAR_HEIGHT = "action_bar_height";
	private static final String KEY_BASIC_MENU_HEIGHT = "basic_menu_height";
	private static final String KEY_CONTENTS_DOWNLODED = "contents_downloded";
	private static final String KEY_CONTENT_LENGTH = "content_length";
	private static final String KEY_CONTENT_LAST_MODIFIED = "content_last_modified";
	private static final String KEY_YUBI_CONTENT_BOOK_ID = "yubi_content_book_id";

	private static SharedPreferences getPreferences(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void putInt(Context context, String key, int value)
	{
		// commit writes synchronously on the calling thread, so each put is on disk before the
		// method returns.
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key)
	{
		return getPreferences(context).getInt(key, 0);
	}

	public static void putBoolean(Context context, String key, boolean value)
	{
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key)
	{
		return getPreferences(context).getBoolean(key, false);
	}

	public static void putString(Context context, String key, String value)
	{
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key)
	{
		return getPreferences(context).getString(key, "");
	}

	public static void SetFirstBoot(boolean value)
	{
		putBoolean(SettingManager.GetContext(), KEY_FIRST_BOOT, value);
	}

	public static void SetActionBarHeight(int height)
	{
		putInt(SettingManager.GetContext(), KEY_ACTION_BAR_HEIGHT, height);
	}

	public static void SetBasicMenuHeight(int height)
	{
		putInt(SettingManager.GetContext(), KEY_BASIC_MENU_HEIGHT, height);
	}

	public static void SetContentsDownloded(boolean value)
	{
		putBoolean(SettingManager.GetContext(), KEY_CONTENTS_DOWNLODED, value);
	}

	public static boolean isContentsDownloded()
	{
		return getBoolean(SettingManager.GetContext(), KEY_CONTENTS_DOWNLODED);
	}

	public static void SetContentLength(long length)
	{
		// Stored as a long because a content length can exceed the int range; GetContentLength
		// reads it back as 0 when it was never set.
		getPreferences(SettingManager.GetContext()).edit().putLong(KEY_CONTENT_LENGTH, length).commit();
	}

	public static long GetContentLength()
	{
		return getPreferences(SettingManager.GetContext()).getLong(KEY_CONTENT_LENGTH, 0);
	}

	public static void SetContentLastModified(Date lastModified)
	{
		// Only the millisecond time is stored, so the Date reads back as an equal value; a null
		// lastModified throws a NullPointerException at getTime.
		getPreferences(SettingManager.GetContext()).edit().putLong(KEY_CONTENT_LAST_MODIFIED, lastModified.getTime()).commit();
	}

	public static Date GetContentLastModified()
	{
		// Returns new Date(0) when nothing was stored, so a comparison with any later modification
		// date reports a change.
		return new Date(getPreferences(SettingManager.GetContext()).getLong(KEY_CONTENT_LAST_MODIFIED, 0));
	}

	public static void SetYubiContentBookId(int id)
	{
		putInt(SettingManager.GetContext(), KEY_YUBI_CONTENT_BOOK_ID, id);
	}

	public static int GetYubiContentBookId()
	{
		return getInt(SettingManager.GetContext(), KEY_YUBI_CONTENT_BOOK_ID);
	}
}
