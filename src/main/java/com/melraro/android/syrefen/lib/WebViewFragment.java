/*
 * Hosts a WebView that shows server pages and serves as the base class for the channel and
 * community screens. onActivityCreated wires things up in a fixed order: it finds the WebView in
 * the inflated layout, installs a WebViewClient that intercepts special URLs (mailto, reload,
 * registration, close, market, tutorial), enables JavaScript with a WebAppInterface bridge, starts
 * cookie syncing, installs a chrome client for file uploads and hands the WebView to MainActivity.
 * For a file upload, MyWebChromeClient stores the page's pending callback in mUploadMessage and
 * opens an image picker. onActivityResult then returns the picked URI to that callback and clears
 * it.
 */
package com.melraro.android.syrefen.lib;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.melraro.android.syrefen.lib.etc.AppUtility;
import com.melraro.android.syrefen.lib.settings.ServerUrl;
import com.melraro.android.syrefen.lib.settings.SettingManager;

import it.partytrack.sdk.Track;

import java.net.URI;

/**
 * Webビューフラグメントの基底クラス（デフォルトのWebビュー表画面）
 *
 */
public class WebViewFragment extends Fragment {

	/* ***************
	 * ローカル変数
	 * ***************
	 */

	/**
	 * Webビュー
	 */
	protected WebView mWebView;
	/**
	 * コンテキスト
	 */
	protected Context mContext;
	/**
	 * jsインターフェース名
	 */
	protected static final String mJavascriptInterfaceName = "Android";
	/**
	 * ファイルアップロード用メッセージ
	 */
	protected ValueCallback<Uri> mUploadMessage;
	/**
	 * ファイルチョイサ用リザルトコード。値は1固定。
	 */
	protected static final int FILECHOOSER_RESULTCODE = 1;

	/* *************
	 * 処理
	 * *************
	 */

	/**
	 * ビュー生成イベント。
	 */
	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// レイアウトを生成（Webビュー用レイアウト）
		View view = inflater.inflate(R.layout.fragment_web_view, container, false);

		// The WebView is looked up through getView() in onActivityCreated, so subclasses can use
		// mWebView only after super.onActivityCreated has returned.
		return view;

	}

	/**
	 * ビュー生成後イベント。
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The host activity must be a MainActivity: mContext is cast to it below, and any other
		// host throws ClassCastException.
		super.onActivityCreated(savedInstanceState);

		// コンテキストを取得
		mContext = getActivity();

		// アクションバーメニューを設定
		String[] item_list = new String[0];
		((MainActivity)mContext).setActionbarMenuItems(item_list);
		
		// Webビュー
		mWebView = (WebView) getView().findViewById(R.id.webView);

		// Webビューのクライアントを設定
		this.setWebViewClient();

		// Webビューの設定
		this.setWebViewSettings();
		
		//Webビューのスクロールバー設定

		mWebView.setVerticalScrollbarOverlay(true);
		
		// クッキーマネージャー
		this.setCookieManeger();

		// クロム用クライアントのセット
		mWebView.setWebChromeClient(new MyWebChromeClient());

		((MainActivity)mContext).setmWebView(mWebView);
		
		//WebViewの拡大レベルを調整
		mWebView.getSettings().setUseWideViewPort(false);
		// Both settings start out false, but onPageStarted sets them to true on every load, so
		// these values last only until the first page begins.
		mWebView.getSettings().setLoadWithOverviewMode(false);
	}

	/**
	 * Webビューのクライアントを設定。
	 */
	protected void setWebViewClient(){

		// クライアントを設定
		mWebView.setWebViewClient(
				new WebViewClient() {

							/**
							 * 遷移時処理
							 */
							@Override
							public boolean shouldOverrideUrlLoading(WebView webview, String url) {

								// The result follows WebView's contract: true stops the WebView
								// loading url, and false lets it load. Only the mailto branch sets
								// this flag. The other special cases return directly, and a URL
								// that matches no case, or matches one whose network condition
								// fails, falls through to false and loads normally.
								boolean retorun_flg = false;

								// mailtoの場合
								if (url.startsWith("mailto:")) {

									// メーラーに処理を渡す
									Uri uri = Uri.parse(url);
									Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
									try {
										// If no mail app can take the intent, the exception is
										// swallowed and the URL still counts as handled, so the
										// WebView never tries to load a mailto: address.
										startActivity(intent);
									} catch (ActivityNotFoundException e) {
									}
									retorun_flg = true;

								} else {
								
									// 再度URLの場合（更新ボタンが押された場合）
									if (url.startsWith(ServerUrl.getReloadUri())) {
	
										//オフライン時
										if (AppUtility.isNetWork(getActivity()) == false) {
											
											//ホームURLをリロード
											mWebView.loadUrl(ServerUrl.getUrlOfflineStart());
											
											// When offline, the offline start page loads instead
											// and true cancels the reload URL. When online, this
											// branch falls through and the WebView loads the
											// reload URL itself.
											return true;
	
									  }
	
								  // 認証URLの場合（外部ブラウザ起動）
									} else if (url.startsWith(ServerUrl.getRegistUserInterface())) {
										
										//オンライン時
										if (AppUtility.isNetWork(getActivity()) == true) {
											
											// URLを取得（認証のコンテキストとトークンがつく）
											String jumpUrl = ServerUrl.getRegistUserUrl(URI.create(url));
	
											//ブラウザで
											showBrowser(jumpUrl);
											
											// Registration URLs open in the external browser only
											// when online. Offline they fall through to false and
											// the WebView tries to load them.
											return true;
										}
	
								  // クローズURLの場合
	                      } else if (url.startsWith(ServerUrl.getCloseUri())) {
	
	                      	//ホーム画面に戻る
	                      	((MainActivity)mContext).selectItem(1);
	                      	
	                        // selectItem(1) on MainActivity switches back to the home screen, and
	                        // true keeps the close URL from loading.
	                        return true;
	              		  
								  // マーケットURLの場合（外部ブラウザ起動）
									} else if (url.startsWith(ServerUrl.getMarket())) {
										
										//ブラウザで
										showBrowser(url);
										
										return true;

									// チュートリアルに遷移する場合（チュートリアル前のフラグメントのロード）
									} else if (url.startsWith(ServerUrl.getTutorialUri())) {

										// PartyTrack到達イベント
										if (SettingManager.GetYubiApplication().isPartyTrackEnable()) {
											// The event fires only when settings enable it. The
											// flag stays false, so the tutorial URL still loads in
											// the WebView.
											Track.event(24713);
										}

									}
								}

								
								// The final result always equals retorun_flg, which is true only
								// for mailto URLs.
								if (retorun_flg == true) {
									
									return true;
								}
								
								// URLロード
								return retorun_flg;
							}


							@Override
							public void onPageStarted(WebView view, String url, Bitmap favicon) {
								super.onPageStarted(view, url, favicon);

								view.setVerticalScrollbarOverlay(true);
								//WebViewの拡大レベルを調整
								WebSettings webSettings = view.getSettings();
								// This runs at the start of every load and replaces the false
								// values set in onActivityCreated, so each page uses its viewport
								// width and is zoomed out to fit the screen.
								webSettings.setUseWideViewPort(true);
								webSettings.setLoadWithOverviewMode(true);
							}
							

							/**
							 * ページ表示処理終了
							 */
							@Override
							public void onPageFinished(WebView view, String url) {
								// Syncing after every page writes cookies the page has set to
								// storage. getInstance works here only because setCookieManeger
								// has already called createInstance.
								super.onPageFinished(view, url);

								// processing to flush cookies.
								CookieSyncManager.getInstance().sync();

							}


				});

	}

	/**
	 * 外部ブラウザでURLを開く
	 * @param url
	 */
	public void showBrowser(String url) {

		// ブラウザ起動機能でURLを開く
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// This version adds no browsable category and catches no ActivityNotFoundException, so if
		// no app can view the URL the exception propagates from startActivity.
		startActivity(intent);
	};

	/**
	 * WebViewに設定する
	 */
	protected void setWebViewSettings(){

		// jsを有効化
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Page scripts call WebAppInterface's public methods through the global object named by
		// mJavascriptInterfaceName.
		mWebView.addJavascriptInterface(new WebAppInterface(getActivity()), mJavascriptInterfaceName);

	}

	/**
	 * クッキーマネージャを設定
	 */
	protected void setCookieManeger(){

		// クッキーの開始
		CookieSyncManager.createInstance(getActivity());
		// createInstance must run before getInstance, which throws otherwise. startSync starts
		// periodic syncing, and sync asks for an immediate one.
		CookieSyncManager.getInstance().startSync();
		CookieSyncManager.getInstance().sync();

	}


	/**
	 * jsを繋ぎ込むためのクラス
	 *
	 */
	public class WebAppInterface {

		/**
		 * This shadows the fragment's mContext. Both hold the activity passed in from
		 * setWebViewSettings.
		 */
		Context mContext;

		/** コンストラクタ */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/**
		 * toast出力。（PCにて確認用）
		 */
		public void showToast(String toast) {

			// Page JavaScript calls this to show a short toast.
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
		}

		/**
		 * ブラウザ表示
		 * @param url
		 */
		public void showBrowser(String url) {

			// ブラウザ起動機能でURLを開く
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			// Clearing the component and the selector, together with the BROWSABLE category,
			// leaves the system to choose any app that opens the URL as a browsable link rather
			// than a fixed target.
			intent.setComponent(null);
			intent.setSelector(null);
			// startActivity here is the enclosing fragment's method.
			startActivity(intent);
		}

		/**
		 * 閉じる処理（処理なし）
		 */
		public void close() {

		}
	}

	/**
	 * ファイルチョイサ表示処理
	 *
	 *
	 */
	protected class MyWebChromeClient extends WebChromeClient {

		/**
		 * ファイルチョイサ指定（引数3つの場合）
		 */
		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

			// acceptType and capture are ignored. All three signatures go through exec, which
			// always asks for images.
			exec(uploadMsg);

		}

		/**
		 * ファイルチョイサ指定（引数2つの場合）
		 */
		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

			exec(uploadMsg);

		}

		/**
		 * ファイルチョイサ指定（引数1つの場合）
		 */
		@SuppressWarnings("unused")
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {

			// SuppressWarnings is needed because this code never calls these overloads by name.
			exec(uploadMsg);

		}

		/**
		 * ファイルチョイサ表示処理
		 *
		 * @param uploadMsg
		 */
		private void exec(ValueCallback<Uri> uploadMsg) {

			// メッセージを生成
			mUploadMessage = uploadMsg;

			// 画像選択
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("image/*");

			// アクティビティ処理を実行（コンテキスト渡しで）
			startActivityForResult(Intent.createChooser(i,"画像選択"), FILECHOOSER_RESULTCODE);

		}

	}

	/**
	 * アクティビティリザルト（ファイルチョイサ用）
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the file-chooser request with a pending callback is handled. resultCode is not
		// checked, so a cancelled picker returns null data and the page receives null.
		Uri result = null;

		// 結果コードが1の場合
		if(requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null){

			// レスポンスからURIを取得
			result = (data == null) ? null : data.getData();

			// Webビューのファイルをセット
			mUploadMessage.onReceiveValue(result);
			// Clearing the callback makes a second result for the same request do nothing, and
			// lets exec store a fresh callback next time.
			mUploadMessage = null;

		}

	}
}
