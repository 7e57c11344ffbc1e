/*
 * Shows a static map image for the latitude and longitude passed in the fragment arguments, or an
 * offline web page when there is no data connection, and lets the user share the result from a
 * sliding posting panel. onActivityCreated reads the arguments, wires the views and either loads
 * the offline URL or starts downMapImageTask. That task's background step downloads the bitmap
 * through DownloadMapImage and builds the request URL for sharing. onPostExecute puts the bitmap
 * on screen and saves it with saveImage, which records the file path the share buttons attach in
 * memo mode. onResume and onDestroyView lock and then restore the action bar and drawer around
 * this screen.
 */
package com.melraro.android.syrefen.lib.map;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Display;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melraro.android.syrefen.lib.Googl;
import com.melraro.android.syrefen.lib.MainActivity;
import com.melraro.android.syrefen.lib.R;
import com.melraro.android.syrefen.lib.actionMenuNotesListenerInterface;
import com.melraro.android.syrefen.lib.etc.AppUtility;
import com.melraro.android.syrefen.lib.file.AppStorage;
import com.melraro.android.syrefen.lib.settings.ServerUrl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class DownMapImageFragment extends Fragment implements
		actionMenuNotesListenerInterface {
	// 保存した画像のスキャン完了リスナ
	public class mScanCompletedListener implements
			MediaScannerConnection.OnScanCompletedListener {
		/**
		 * Passed to MediaScannerConnection.scanFile by saveImage; the scan result is not used.
		 */
		@Override
		public void onScanCompleted(String path, Uri uri) {
		}
	}

	// 地図画像
	private static final String RELOAD_BROWSER = "native://reloadWebView";
	private ImageView map_image;
	/**
	 * Values above zero select memo mode: the share buttons attach the saved map file, the memo
	 * text is shown under the map and the memo title is used.
	 */
	private int mMemoflg = 0;
	/**
	 * Static, so it keeps the last path written by saveImage across fragment instances.
	 */
	private static String myFilepath = null;
	private TextView mgps_text;
	private ScrollView mgps_text_layout;
	private WebView mWebView;
	private RelativeLayout map_layout;
	private RelativeLayout WebView_layout;
	protected static final String mJavascriptInterfaceName = "Android";
	private LinearLayout mFacebookLayout;
	private boolean myPostingLayoutVisible = false;
	/**
	 * mUri and mShortUri are written by downMapImageTask on its background thread and read later
	 * by the share buttons, so they stay empty until a download finishes.
	 */
	private String mUri = "";
	private String mShortUri = "";
	private String mPath = "";
	private String mLong = "";
	private String mLat = "";
	private String mText = "";

	/**
	 * Static so one inflated layout is reused across fragment instances.
	 */
	private static View sView;

	public DownMapImageFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 親のViewGroupを解除
		if (sView != null) {
			// A View can have only one parent, so the cached view is detached from its old
			// container before it is handed back.
			ViewGroup parent = (ViewGroup) sView.getParent();
			if (parent != null) {
				parent.removeView(sView);
			}
		}
		try {
			// If inflation throws InflateException, the catch keeps the previous sView and returns
			// it unchanged.
			sView = inflater.inflate(R.layout.fragment_down_map_image,
					container, false);
		} catch (InflateException e) {
			/* map is already there, just return view as it is */
			Log.d("debug", "web is already there");
		}
		return sView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null) {
			// Any missing argument comes back as null; the checks below turn longitude, latitude
			// and note into empty strings, and memo_flg defaults to 0.
			mLong = getArguments().getString("longitude");
			mLat = getArguments().getString("latitude");
			mPath = getArguments().getString("path");
			mText = getArguments().getString("note");

			mMemoflg = getArguments().getInt("memo_flg");

		}

		// nullが来た時のデフォルト値
		if (mLong == null)
			mLong = "";
		if (mLat == null)
			mLat = "";
		if (mText == null)
			mText = "";

		// These views are looked up through the activity, which works because the fragment's
		// layout is already attached when onActivityCreated runs.
		map_image = (ImageView) getActivity().findViewById(R.id.map_image);

		// Webview系
		mWebView = (WebView) getActivity().findViewById(R.id.webView);
		// WebViewのスクロールバーをオーバーレイ表示にする
		mWebView.setVerticalScrollbarOverlay(true);
		// WebViewにJavaScriptからアプリを呼び出すためのAPIを定義する
		mWebView.addJavascriptInterface(new WebAppInterface(getActivity()),
				mJavascriptInterfaceName);

		map_layout = (RelativeLayout) getActivity().findViewById(
				R.id.map_layout);
		WebView_layout = (RelativeLayout) getActivity().findViewById(
				R.id.webView_layout);
		mgps_text = (TextView) getActivity().findViewById(R.id.gps_text);
		mgps_text_layout = (ScrollView) getActivity().findViewById(
				R.id.gps_text_layout);

		mFacebookLayout = (LinearLayout) getActivity().findViewById(
				R.id.facebook_layout);
		// The posting panel starts hidden and is shown only by actionMenuNotesTwitter.
		mFacebookLayout.setVisibility(View.INVISIBLE);

		setWebViewClient();

		// check data connected or not
		if (!AppUtility.isNetWork(getActivity())) {
			// データ接続されていない時
			map_layout.setVisibility(View.GONE);
			WebView_layout.setVisibility(View.VISIBLE);

			// Offline, the map layout is hidden and the WebView shows the offline page instead.
			mWebView.loadUrl(ServerUrl.getUrlOffline(getActivity()));
		} else {
			// データ接続されている時

			if (!mLong.equals("") && !mLat.equals("")) {
				map_layout.setVisibility(View.VISIBLE);
				WebView_layout.setVisibility(View.GONE);

				String gps_str = "";
				// For example, latitude "35.0" and longitude "139.0" give "35.0,139.0", used both
				// as the map center and as the single marker.
				gps_str = mLat + "," + mLong;

				// 座標と画像サイズ
				ArrayList<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("center", gps_str));
				param.add(new BasicNameValuePair("zoom", "13"));// 1~21
				param.add(new BasicNameValuePair("size", "320x460"));
				param.add(new BasicNameValuePair("sensor", "false"));
				// ついでにマーカーを打つ
				param.add(new BasicNameValuePair("markers", gps_str));

				// Downloads on each creation, so a recreated view shows the map again.
				downMapImageTask task = new downMapImageTask(
						"http://maps.googleapis.com/maps/api/staticmap",
						param);
				// Only the coordinates path downloads a map; when either coordinate is empty the
				// GPS error dialog is shown and map_image stays empty.
				task.execute();
			} else {
				// データ接続されてるのにgps情報が取れなかった時
				showGPSErrorDialog();

			}
		}

		ImageButton twitterButton = (ImageButton) getView().findViewById(
				R.id.imgbtn_twitter);
		ImageButton facebookButton = (ImageButton) getView().findViewById(
				R.id.imgbtn_facebook);
		Button cancelButton = (Button) getView().findViewById(
				R.id.btn_cancel_pic_preview);
		twitterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Later steps overwrite earlier ones, so the last setType and putExtra win. For
				// example, with mMemoflg 0, a note "abc" and an empty mPath, the type ends as
				// text/plain and EXTRA_TEXT is "abc", not the mShortUri set first.
				Intent intent = new Intent(Intent.ACTION_SEND);
				if (mMemoflg > 0) {
					intent.setType("image/jpeg");
					// 書き出したファイルパスを指定
					Uri path = Uri.parse("file://" + myFilepath);
					intent.putExtra(Intent.EXTRA_STREAM, path);
				} else {
					intent.setType("text/plain");
					// 補足文章を付ける場合
					intent.putExtra(Intent.EXTRA_TEXT, mShortUri);

				}
				if (mText != null && !mText.equals("")) { // メモの内容
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, mText);
				}

				// デバッグ
				Log.v("info", "mPath:" + mPath);

				// A non-empty mPath replaces any stream set above and makes the type image/jpeg,
				// even when a note was set.
				if (mPath != null && !mPath.equals("")) { // GPSの画像
					intent.setType("image/jpeg");
					// 書き出したファイルパスを指定
					Uri path = Uri.parse("file://" + mPath);
					intent.putExtra(Intent.EXTRA_STREAM, path);
				}
				// Twitterを指定
				intent.setPackage("com.twitter.android");
				// When the target app is missing, the store page is opened instead; if that also
				// fails, the click does nothing more and the panel still closes.
				try {
					// インテントを投げる
					getActivity().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// 未インストールならストアを開く
					try {
						getActivity().startActivity(
								new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("https://play.google.com/store/apps/details?id=com.twitter.android")));
					} catch (ActivityNotFoundException anfe) {
					}
				}
				closeAdvancedMenu();
			}
		});

		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				// In memo mode the saved map file is attached; otherwise the mPath image is
				// attached and mShortUri becomes the text.
				if (mMemoflg > 0) {
					intent.setType("image/jpeg");
					// 書き出したファイルパスを指定
					Uri path = Uri.parse("file://" + myFilepath);
					intent.putExtra(Intent.EXTRA_STREAM, path);

				} else {
					if (mPath != null && !mPath.equals("")) { // GPSの画像
						intent.setType("image/jpeg");
						// 書き出したファイルパスを指定
						Uri pathF = Uri.parse("file://" + mPath);
						intent.putExtra(Intent.EXTRA_STREAM, pathF);
					}

					intent.setType("text/plain");
					// 補足文章を付ける場合
					intent.putExtra(Intent.EXTRA_TEXT, mShortUri);

				}

				// A non-empty note replaces the text set above.
				if (mText != null && !mText.equals("")) { // メモの内容
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_TEXT, mText);
				}

				// Facebookを指定
				intent.setPackage("com.facebook.katana");
				try {
					// インテントを投げる
					getActivity().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// 未インストールならストアを開く
					try {
						getActivity().startActivity(
								new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana")));
					} catch (ActivityNotFoundException anfe) {
					}
				}
				closeAdvancedMenu();
			}
		});

		// 投稿メニューを閉じる
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAdvancedMenu();
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

		// set menu(アクションバーのメニュー等)
		String item_list[] = { "menu_notes_return", "menu_notes_twitter" };
		((MainActivity) getActivity()).setActionbarMenuItems(item_list);

		ActionBar actionBar = getActivity().getActionBar();
		// Home navigation is disabled while this screen is shown; onDestroyView turns it back on.
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);

		((MainActivity) getActivity()).setTitle("");
		// drawerレイアウト固定 (LOCK_MODE_LOCKED_CLOSED)
		((MainActivity) getActivity()).setDrawerLockModeForFragment(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

		actionBar.show();

		// The empty title set above is replaced here by the memo or camera title chosen by
		// mMemoflg.
		if (mMemoflg > 0) {
			((MainActivity) getActivity())
					.setTitle(R.string.gps_map_image_title_memo);
		} else {
			((MainActivity) getActivity())
					.setTitle(R.string.gps_map_image_title_camera);
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		ActionBar actionBar = getActivity().getActionBar();
		// アイコンをタップしてMainへ戻る
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		// Undoes the setup from onResume: home navigation comes back and the drawer is unlocked
		// again.
		actionBar.show();

		// drawerレイアウト固定解除 (LOCK_MODE_UNLOCKED)
		((MainActivity) getActivity()).setDrawerLockModeForFragment(DrawerLayout.LOCK_MODE_UNLOCKED);

	}

	// WebViewクライアント リスナ
	protected void setWebViewClient() {
		// Returning true means the URL was handled here, while false lets the WebView load it
		// itself.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {
				// オフラインならオフライン用のURLを読み込む
				if (!AppUtility.isNetWork(getActivity())) {
					// While offline, every link the page follows leads back to the offline page.
					mWebView.loadUrl(ServerUrl.getUrlOffline(getActivity()));
				} else if (url.startsWith(RELOAD_BROWSER)) {
					{
						FragmentManager fm = getFragmentManager();
						// A link starting with RELOAD_BROWSER leaves this screen by popping the
						// back stack.
						fm.popBackStack();
					}
				} else {
					// その他URLの処理は通常通りWebViewにURLを読み込ませる
					return false;
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		});
	}

	/**
	 * 地図画像取得処理
	 */
	private class downMapImageTask extends AsyncTask<Void, Integer, Boolean> {
		private ProgressDialog mDialog;
		private String mUrl;
		private ArrayList<NameValuePair> mParam;
		/**
		 * Set on the background thread and read in onPostExecute; it stays null when the download
		 * fails.
		 */
		private Bitmap mBitemp;

		public downMapImageTask(String url, ArrayList<NameValuePair> param) {
			mUrl = url;
			mParam = param;
		}

		@Override
		protected void onPreExecute() {
			// ダイアログを表示する
			mDialog = new ProgressDialog(getActivity());
			mDialog.setTitle(getResources().getText(R.string.net_title));
			mDialog.setMessage(getResources().getText(R.string.net_msg));
			mDialog.setIndeterminate(true);
			mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The non-cancelable spinner blocks input until onPostExecute dismisses it.
			mDialog.setCancelable(false);
			mDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			DownloadMapImage task = new DownloadMapImage();
			// DownloadMapImage blocks until the response arrives or a timeout fires, which is why
			// this runs in doInBackground.
			mBitemp = task.download(mUrl, mParam);

			// 共有用の短縮URLを作成
			String query = URLEncodedUtils.format(mParam, "UTF-8");
			// This uses the same encoding as DownloadMapImage, so mUri matches the URL that was
			// actually requested.
			mUri = mUrl + "?" + query;
			Googl googl = new Googl();
			// The Googl helper's result becomes mShortUri, the text shared when no note is given.
			mShortUri = googl.download(mUri);
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
			// The fragment's view was destroyed while downloading, so there is nothing to show.
			if (getView() == null) {
				// The dialog is dismissed first, so it does not stay on screen when the view is
				// gone.
				return;
			}
			// 画面にセット
			map_image.setImageBitmap(mBitemp);

			// 画像を保存する
			long dateTaken = System.currentTimeMillis();
			String name = "map_image_gps.jpg";
			// The file name is fixed, so each saved map overwrites the previous map_image_gps.jpg
			// in this directory.
			String path = AppStorage.getPathCameraImage(getActivity());
			ContentResolver cr = getActivity().getContentResolver();
			if (mBitemp != null) {
				// Only a downloaded bitmap is saved, so after a failed download myFilepath keeps
				// its earlier value.
				saveImage(cr, name, dateTaken, path, name, mBitemp, null);
			}

			// メモのテキストを表示
			if (mMemoflg > 0) {
				mgps_text.setText(mText);
				mgps_text_layout.setVisibility(View.VISIBLE);
			}
		}
	}

	// エラーダイアログ表示
	public void showErrorDialog() {
		// The OK button finishes the host activity.
		new AlertDialog.Builder(getActivity())
		// タイトル
				.setTitle(R.string.app_name)
				// メッセージ
				.setMessage(R.string.app_error_msg)
				// ボタン
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					// クリック時
					public void onClick(DialogInterface dialog, int which) {

						// アプリ終了
						getActivity().finish();
					}
				}).show();
	}

	// GPS設定不可時のエラーダイアログ表示
	public void showGPSErrorDialog() {
		// The dialog only closes on OK; the screen stays without a map.
		new AlertDialog.Builder(getActivity())
		// タイトル
				.setTitle(R.string.app_name)
				// メッセージ
				.setMessage(R.string.dialog_gps_err_msg)
				// ボタン
				.setPositiveButton(R.string.dialog_gps_err_ok,
						new DialogInterface.OnClickListener() {
							// クリック時
							public void onClick(DialogInterface dialog,
									int which) {
								// ダイアログを閉じる
								dialog.cancel();

							}
						}).show();
	}

	@Override
	public void actionMenuNotesEdit() {
	}

	@Override
	public void actionMenuNotesDelete() {
	}

	// 前の画面へ戻る
	@Override
	public void actionMenuNotesReturn() {
		FragmentManager fm = getFragmentManager();
		// Same effect as the RELOAD_BROWSER link: returns to the previous screen.
		fm.popBackStack();
	}

	@Override
	public void actionMenuNotesTwitter() {
		// The call only opens the panel; when it is already visible nothing happens, and
		// closeAdvancedMenu is what hides it.
		boolean visibleNextState = !myPostingLayoutVisible;

		if (visibleNextState == true) {
			LinearLayout ll = (LinearLayout) getView().findViewById(
					R.id.llaout_posting_camera);
			ll.setVisibility(View.VISIBLE);
			ll.bringToFront();
			// The panel starts shifted down by its own height, then slides up to y 465 in 300 ms.
			ll.setTranslationY(ll.getHeight());
			ll.animate().y(465).setDuration(300);
			myPostingLayoutVisible = true;
		}
	}

	public void saveImage(ContentResolver cr, String name, long dateTaken,
			String directory, String filename, Bitmap source, byte[] jpegData) {
		OutputStream outputStream = null;
		String filePath = directory + "/" + filename;
		// myFilepath is set before any file work, so it names the target path even when the write
		// below fails.
		myFilepath = directory + "/" + filename;
		try {
			File dir = new File(directory);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(directory, filename);
			// Each map replaces the file, so the shared image is always the last map shown.
			outputStream = new FileOutputStream(file);
			if (source != null) {
				// Quality 100 is the JPEG maximum; when source is null, the raw jpegData bytes are
				// written instead.
				source.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
			} else {
				outputStream.write(jpegData);
			}
			String[] paths = new String[] { filePath };
			String[] mimeTypes = new String[] { "image/jpeg" };
			// Scanning registers the written file with the media store so other apps can find it.
			MediaScannerConnection.scanFile(getActivity(), paths, mimeTypes,
					new mScanCompletedListener());
		} catch (FileNotFoundException ex) {
		} catch (IOException ex) {
		} finally {
			// outputStream stays null when the file could not be opened, so close is only attempted
			// after a successful open.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Throwable t) {
				}
			}
		}
	}

	public int getDispHeight() {
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		// The full display height in pixels, used as a y value below the visible area.
		return disp.getHeight();
	}

	public void closeAdvancedMenu() {
		LinearLayout ll = (LinearLayout) getView().findViewById(
				R.id.llaout_posting_camera);
		int h = getDispHeight();
		// Slides the panel to the display height so it ends fully below the screen, without
		// changing its visibility.
		ll.animate().y(h).setDuration(300);
		myPostingLayoutVisible = false;
	}

	/**
	 * Reachable from page JavaScript under the name mJavascriptInterfaceName, which is registered
	 * in onActivityCreated.
	 */
	public class WebAppInterface {
		Context mContext;

		/** インスタンスの準備 */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/** 受け取ったtoastをトースト表示させる */
		public void showToast(String toast) {
			// Uses the context passed in at construction, which is the host activity.
			Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
		}

		/** 受け取ったurlをブラウザで開く */
		public void showBrowser(String url) {
			// 外部ブラウザで開くAPIの呼び出し
			if (url == null) {
				return;
			}
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			// Only http and https URLs are opened; a null URL, a URL without a scheme or any other
			// scheme returns without doing anything.
			if (scheme == null
					|| !("http".equalsIgnoreCase(scheme) || "https"
							.equalsIgnoreCase(scheme))) {
				return;
			}
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			i.addCategory(Intent.CATEGORY_BROWSABLE);
			// Clearing component and selector leaves the URI and the browsable category alone to
			// decide which app handles the intent.
			i.setComponent(null);
			i.setSelector(null);
			startActivity(i);
		}
	}

}
