/*
 * Base Application that each app subclasses, supplying its IDs, keys and feature switches through
 * the abstract getters, which shared code reads via SettingManager.GetYubiApplication. It also
 * owns a single Google Analytics tracker, created on first use from getGATrackingID and reused for
 * every later screen and event hit.
 */
package com.melraro.android.syrefen.lib.settings;

import android.app.Application;
import android.net.Uri;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * <B>YubiApplication.java</B><br>
 * 各アプリのYubiCatalogAppが設定値を返す共通アプリケーション<br>
 */
public abstract class YubiApplication
	extends Application
{
	private Tracker mTracker = null;

	public abstract String getContentID();
	public abstract String getApplicationID();
	public abstract boolean isSoftwareUpgrade();
	public abstract boolean isFreeVersion();
	public abstract Uri getUpgardeURI();
	public abstract int getGrowthPushAplicationId();
	public abstract String getGrowthSecretKey();
	public abstract String getGcmId();
	public abstract String getS3AccessId();
	public abstract String getS3SecretKey();
	public abstract String getS3BucketName();
	public abstract String getS3ObjectKey();
	public abstract boolean isShowFastView();
	public abstract String getGATrackingID();
	public abstract boolean isFacebookAdEnable();
	public abstract String getFacebookAdAppID();
	public abstract boolean isPartyTrackEnable();
	public abstract int getPartyTrackIDAsInt();
	public abstract String getPartyTrackKey();

	/**
	 * GoogleAnalyticsトラッカー取得
	 */
	private synchronized Tracker getTracker()
	{
		// The method is synchronized so that concurrent first calls share one tracker instead of
		// each creating its own.
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(getGATrackingID());
		}
		return mTracker;
	}

	/**
	 * 画面表示を送信
	 * @param screenName 画面名
	 */
	public void sendGoogleAnalytics(String screenName)
	{
		Tracker tracker = getTracker();
		// The screen name stays set on the tracker, so later hits, including the event sent by the
		// four-argument overload, are attributed to this screen.
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * 画面表示とイベントを送信
	 * @param screenName 画面名
	 * @param category カテゴリ
	 * @param action アクション
	 * @param label ラベル
	 */
	public void sendGoogleAnalytics(String screenName, String category, String action, String label)
	{
		sendGoogleAnalytics(screenName);
		getTracker().send(new HitBuilders.EventBuilder()
				.setCategory(category)
				.setAction(action)
				.setLabel(label)
				.build());
	}
}
