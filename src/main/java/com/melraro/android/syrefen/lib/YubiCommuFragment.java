/*
 * Community screen: same setup as the channel screen, with zoom controls on and the "yubicomm"
 * page loaded online or the offline start page otherwise. It has no onResume, so the action bar
 * items and title stay as earlier code left them.
 */
package com.melraro.android.syrefen.lib;

import android.os.Bundle;

import com.melraro.android.syrefen.lib.etc.AppUtility;
import com.melraro.android.syrefen.lib.settings.ServerUrl;

/**
 * 点指コミュ画面
 * 外部サイトWebビュー（ツールバー外部JS、ズーム表示）
 *
 *
 */
public class YubiCommuFragment extends WebViewFragment {

	/*&&&&&&&&&&&&&&&&&&
	 * ローカル変数
	 *&&&&&&&&&&&&&&&&&&&
	*/

	/**
	 * ページ名
	 */
	private static final String PAGE = "yubicomm";

	/*&&&&&&&&&&&&&&&&&&&&&&&&
	 * 処理実装
	 *&&&&&&&&&&&&&&&&&&&&&&&&
	*/

	/**
	 * ビュー生成後イベント。
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// This sets mWebView, so calling anything on it before this line would dereference null.
		super.onActivityCreated(savedInstanceState);

		// ズーム
		mWebView.getSettings().setBuiltInZoomControls(true);

		// オフライン時
    if (AppUtility.isNetWork(mContext) == false) {

			// オフライン用スタートページ呼び出し
    	mWebView.loadUrl(ServerUrl.getUrlOfflineStart());

    } else {

    	// URLをロード
    	mWebView.loadUrl(ServerUrl.getUrlWith(PAGE));

    }
	}

}
