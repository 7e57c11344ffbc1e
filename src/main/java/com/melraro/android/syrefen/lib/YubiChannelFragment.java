/*
 * Channel screen: adds built-in zoom controls to the base WebView and loads the server's "channel"
 * page, or the offline start page when there is no network. Each time it resumes, it resets the
 * action bar items and sets the title from MainActivity's title list.
 */
package com.melraro.android.syrefen.lib;

import android.os.Bundle;

import com.melraro.android.syrefen.lib.etc.AppUtility;
import com.melraro.android.syrefen.lib.settings.ServerUrl;

/**
 * 点指推薦画面
 * 外部サイトWebビュー（ツールバー外部JS、ズーム表示）
 *
 *
 */
public class YubiChannelFragment extends WebViewFragment {

	/*&&&&&&&&&&&&&&&&&&
	 * ローカル変数
	 *&&&&&&&&&&&&&&&&&&&
	*/

	/**
	 * ページ名
	 */
	private static final String PAGE = "channel";

	/**
	 * メニューインデックス（タイトル取得用）
	 */
	private static final int MENU_INDEX = 5;


	/*&&&&&&&&&&&&&&&&&&&&&&&&
	 * 処理実装
	 *&&&&&&&&&&&&&&&&&&&&&&&&
	*/
	/**
	 * ビュー生成後イベント。
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// This must come first because it sets mWebView and mContext, which are used below.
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

	/**
	 * 表示再開イベント
	 */
	@Override
	public void onResume() {
		super.onResume();

		// アクションバーメニューを設定
		String[] item_list = {"dummy"};
		((MainActivity) getActivity()).setActionbarMenuItems(item_list);
		
		//タイトルをセット
		String[] mPlanetTitles = ((MainActivity) getActivity()).getMPlanetTitles();
		// MENU_INDEX 5 needs the title array to hold at least six entries, or this throws
		// ArrayIndexOutOfBoundsException.
		getActivity().setTitle(mPlanetTitles[MENU_INDEX]);
	}


}
