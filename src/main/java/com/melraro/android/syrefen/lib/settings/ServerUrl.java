/*
 * Builds the URLs the app loads. Server pages get the current YubiApplication's app and content
 * IDs as query parameters. Offline pages point into the bundled assets, and the native-scheme
 * strings are fixed URIs. Every builder that reads the application or a context depends on
 * SettingManager having been initialized.
 */
package com.melraro.android.syrefen.lib.settings;

import android.content.Context;

import com.melraro.android.syrefen.lib.Member;

import java.net.URI;

/**
 * <B>ServerUrl.java</B><br>
 * サーバーとオフラインページのURL<br>
 */
public class ServerUrl
{
	private static final String SERVER = "https://www.syrefen.com/";
	private static final String ASSET = "file:///android_asset/";

	/**
	 * サーバーのページURL
	 * @param page ページ名（guide, channel, emergency, yubicomm）
	 */
	public static String getUrlWith(String page)
	{
		YubiApplication app = SettingManager.GetYubiApplication();
		// Parts are joined without URL encoding, so page and both IDs must already be URL-safe;
		// for example, page "guide" gives the server root followed by
		// "guide?app=<applicationID>&content=<contentID>".
		return SERVER + page + "?app=" + app.getApplicationID() + "&content=" + app.getContentID();
	}

	public static String getUrlStart()
	{
		return getUrlWith("start");
	}

	public static String getUrlOffline()
	{
		return ASSET + "offline.html";
	}

	public static String getUrlOffline(Context context)
	{
		return getUrlOffline();
	}

	public static String getUrlOfflineStart()
	{
		return ASSET + "offline_start.html";
	}

	public static String getOfflineUrlEmergency()
	{
		return ASSET + "offline_emergency.html";
	}

	public static String getReloadUri()
	{
		return "native://reloadWebView";
	}

	public static String getCloseUri()
	{
		return "native://close";
	}

	public static String getRegistUserInterface()
	{
		return SERVER + "regist";
	}

	/**
	 * 会員登録ページの外部URL（会員IDを付ける）
	 */
	public static String getRegistUserUrl(URI uri)
	{
		String url = uri.toString();
		// Uses "?" when the URI has no query and "&" otherwise, so parameters already in the query
		// are kept ahead of member_id.
		return url + (uri.getQuery() == null ? "?" : "&") + "member_id=" + Member.getID(SettingManager.GetContext());
	}

	public static String getMarket()
	{
		return "market://";
	}

	public static String getTutorialUri()
	{
		return SERVER + "tutorial";
	}
}
