/*
 * Holds the YubiApplication in a static field so code without its own Context can reach it.
 * CreateInstance must run first: before that, GetContext throws a NullPointerException and
 * GetYubiApplication returns null.
 */
package com.melraro.android.syrefen.lib.settings;

import android.content.Context;

/**
 * <B>SettingManager.java</B><br>
 * アプリケーションと設定の管理<br>
 */
public class SettingManager
{
	private static YubiApplication mApplication = null;

	/**
	 * 初期化（Application.onCreateから呼ぶ）
	 * @param app アプリケーション
	 */
	public static void CreateInstance(YubiApplication app)
	{
		mApplication = app;
	}

	public static Context GetContext()
	{
		return mApplication.getApplicationContext();
	}

	public static YubiApplication GetYubiApplication()
	{
		return mApplication;
	}
}
