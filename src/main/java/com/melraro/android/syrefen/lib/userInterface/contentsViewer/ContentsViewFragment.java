/*
 * Displays a book as a sequence of page images and turns touches on a page into actions looked up
 * in the book's content database. The image and curl views are handed this fragment in
 * onActivityCreated, and its public action methods turn a screen point into fractions of the image
 * size and the current list index into a real page number. With those it asks YubiDbContentManager
 * for a link region, which jumps to a page or opens a URL, or a sound region, which plays audio,
 * enlarges a cut-out and logs usage history. Page bitmaps and the current index live in mBmpMger,
 * which is built in onActivityCreated or onResume and released in onStop; onPause saves the index
 * on the activity so it can be restored. Footer buttons share showDialogFlag so that a second menu
 * or dialog does not open while one is showing. An unpaid book (grade 1) offers a purchase through
 * the bound in-app billing service, from the upgrade button and automatically one second after the
 * last page is reached.
 */
package com.melraro.android.syrefen.lib.userInterface.contentsViewer;

import android.animation.Animator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.android.vending.billing.IInAppBillingService;
import com.melraro.android.syrefen.lib.MainActivity;
import com.melraro.android.syrefen.lib.R;
import com.melraro.android.syrefen.lib.bookshelf.BookshelfFragment;
import com.melraro.android.syrefen.lib.charging.IInAppBillingServiceConnect;
import com.melraro.android.syrefen.lib.database.ContentBook;
import com.melraro.android.syrefen.lib.database.YubiDbContentManager;
import com.melraro.android.syrefen.lib.database.YubiDbContentManager.db_edge;
import com.melraro.android.syrefen.lib.database.YubiDbContentManager.db_link;
import com.melraro.android.syrefen.lib.database.YubiDbContentManager.db_word;
import com.melraro.android.syrefen.lib.database.YubiDbManager;
import com.melraro.android.syrefen.lib.database.YubiDbManager.YubiDbManagerContentFavoritesListCallbascks;
import com.melraro.android.syrefen.lib.database.YubiDbOpenHelper;
import com.melraro.android.syrefen.lib.etc.AppUtility;
import com.melraro.android.syrefen.lib.file.AppStorage;
import com.melraro.android.syrefen.lib.multimedia.YubiBitmapManager;
import com.melraro.android.syrefen.lib.multimedia.YubiMediaPlayer;
import com.melraro.android.syrefen.lib.multimedia.YubiMediaPlayer.YubiMediaPlayerCallbascks;
import com.melraro.android.syrefen.lib.network.s3.S3Utils;
import com.melraro.android.syrefen.lib.settings.AppPreferences;
import com.melraro.android.syrefen.lib.settings.ServerUrl;
import com.melraro.android.syrefen.lib.settings.SettingManager;
import com.melraro.android.syrefen.lib.settings.YubiApplication;
import com.melraro.android.syrefen.lib.userInterface.IMainActivity;
import com.melraro.android.syrefen.lib.userInterface.YibiDummyView;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most views are looked up through mActivity rather than the fragment's own view, so the activity
 * layout must hold the reader views and the methods touching them rely on onActivityCreated having
 * run first.
 */
public class ContentsViewFragment extends Fragment {

	// JavaScriptのインターフェース参照名
	private final static String mJavascriptInterfaceName = "Android";

	final String mProtocolName = "http";

	/**
	 * URL prefix intercepted by the WebView client: offline it loads the offline page, and in both
	 * cases the navigation is consumed so the WebView does not load it.
	 */
	private static final String RELOAD_BROWSER = "native://reloadWebView";

	/**
	 * Cached in onActivityCreated and used for most view lookups, dialogs and system services in
	 * this class.
	 */
	private Activity mActivity;

	private WebView mWebView;

	/**
	 * URL prefix intercepted by the WebView client; its url query parameter carries a
	 * Base64-encoded address that is decoded and opened in an external browser.
	 */
	private static final String SCHEMA_BROWSER = "native://callBrowser";

	/**
	 * Owns the page image list and current page index; onStop closes it and sets it to null, and
	 * onResume builds a new one from the same page list.
	 */
	private YubiBitmapManager mBmpMger = null;

	/**
	 * Book record loaded from the content_book_id argument; its lang and content_key open each
	 * content database connection, and its grade and iap drive purchasing.
	 */
	private YubiDbOpenHelper.db_content_book mCbInfo;
	
	/**
	 * Key of the app's own content package, compared with the open book's key so that reading
	 * history is not recorded for it.
	 */
	private String mSyrefenContentKey;

	/**
	 * When true, getSelectAllRangeList returns the region of every sound and link on a page for
	 * the image view; when false it returns null.
	 */
	private boolean mSelectAllRange = false;

	/**
	 * Delay in milliseconds before the custom title animation plays while a cut-out stays open in
	 * tap-to-close mode.
	 */
	private static final int TOAST_INVOCATION_TIME = 3000;

	/**
	 * Cut-out of the tapped region taken from the page image; cleared when the shrink animation
	 * ends or the long-press menu closes, and exposed through getContentCutoutBitmap.
	 */
	private Bitmap newbitmap;

	/**
	 * Filled with the default display size in pixels in onActivityCreated.
	 */
	private Point screenSize = new Point();
	/**
	 * Replaced on each setServiceConnection call; onDestroy unbinds the one held last.
	 */
	private ServiceConnection mServiceConnection;
	/**
	 * Set from the binder when the service connects and reset to null on disconnect; upgrade shows
	 * the purchase dialog only while it is non-null.
	 */
	private IInAppBillingService mIInAppBillingService;
	private String mDrawerTitle = "";
	/**
	 * Rebuilt by createDialogFooterMenu on each open; its item listeners dismiss it through this
	 * field.
	 */
	private AlertDialog dialog_footer_menu = null;
	/**
	 * Purchase dialog; while non-null a second one is not shown, and both its buttons set it back
	 * to null.
	 */
	private AlertDialog alertDialog;

	/**
	 * Computed once when the fragment is created; the index footer item opens the index list when
	 * true and a no-index notice when false.
	 */
	boolean indexExistFlag;

	// フッターメニュー用処理
	private boolean help_mode = false; //Help機能の実行中フラグ
	private int help_tap_count = 0; //Help機能のタップカウント
	/**
	 * Views highlighted step by step in help mode; hint holds the matching text at the same index,
	 * and the last entry (upgrade) is skipped for paid books.
	 */
	private int[] help_tap_id = {R.id.main_YubiImageView_left_gray, R.id.main_YubiImageView_right_gray ,R.id.main_YubiImageView_gray,R.id.menu_close_gray,R.id.main_menu_gray,R.id.page_no_gray,R.id.upgrade_gray}; //Help機能のタップID
	private int[] hint = {R.string.help_hint_back, R.string.help_hint_next, R.string.help_hint_book, R.string.help_hint_close, R.string.help_hint_menu, R.string.help_hint_page_no, R.string.help_hint_upgrade}; //Help機能のヒント
	/**
	 * Buttons fanned out by the long-press ArcMenu around the image view.
	 */
	private int[] arc_menu_ids = {R.id.menuButton_favarite,R.id.menuButton_copy,R.id.menuButton_share};
	/**
	 * Semi-transparent black in ARGB form, laid over each help area that is not the current step.
	 */
	private String gray_color = "#99000000";

	// コンテンツ画像表示中フラグ
	private boolean mShowContentImageFlg = false;

	// 実ページ情報連想リスト"page","real_page"
	private Map<String, String> real_page_map_list = new HashMap<String, String>();
	
	/**
	 * Page numbers hidden in this book; they are excluded from the page and page-map queries and
	 * block links that target them.
	 */
	private List<Integer> not_exist_page_no_list;
	
	/**
	 * False only when the book's grade is 1; false keeps the blinking upgrade button, adds its
	 * help step and prompts for purchase at the last page.
	 */
	private boolean mPay = true;
	/**
	 * Set when the last-page purchase prompt fires so it fires once per arrival; cleared whenever
	 * a page other than the last is shown.
	 */
	private boolean pageEndFlg = false;
	private ArcMenu _arcMenu = null;
	/**
	 * Set while a footer button or the purchase dialog has something open, so further footer taps
	 * are ignored; cleared by the dialog buttons, by closing the long-press menu and by upgrade
	 * when it cannot show a dialog.
	 */
	private boolean showDialogFlag = false;
	
	/**
	 * Passing false leaves attaching the inflated layout to the fragment manager.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	      return inflater.inflate(R.layout.fragment_syrefen, container, false);
	}
	
	/**
	 * Steps run in dependency order: the book record, then hidden pages, then the bitmap manager
	 * and page lists, because initialization sizes the seek bar from the manager's page count.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 課金フラグをクリア
		AppPreferences.putBoolean(getActivity(), "charge", false);
		
		mActivity = getActivity();
		
		// ArcMenu needs mActivity, so it is built right after that is cached.
		_arcMenu = new ArcMenu(mActivity,R.id.main_YubiImageView,arc_menu_ids);

		// ContentBook情報取得
		mCbInfo = ContentBook.getContent(mActivity, getArguments().getInt("content_book_id"));
		
		// ユビサシコンテンツのキーを取得
		mSyrefenContentKey = S3Utils.getContentKey(SettingManager.GetYubiApplication().getS3ObjectKey());

		// 非表示ページを配列に抽出
		not_exist_page_no_list = ContentBook.getNotExistPageNoList(mCbInfo.lang, mCbInfo.content_key);

		mActivity.getActionBar().setTitle(mDrawerTitle);

		// Screenのサイズを取得
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		// getSize writes into screenSize rather than returning a value.
		disp.getSize(screenSize);

		YubiImageView iv = (YubiImageView) mActivity.findViewById(R.id.main_YubiImageView);
		// The curl view gets a software layer and stays invisible until showPageCurlView makes it
		// visible for a drag.
		PageCurlView pcv = (PageCurlView) mActivity.findViewById(R.id.dcgpagecurlPageCurlView1);

		// ソフトウェアレイヤーで描画する
		pcv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// 見えないようにする
		pcv.setVisibility(View.INVISIBLE);

		// フラグメントを設定
		iv.setFragment(this);
		pcv.setFragment(this);

		// ボリュームをボタンで変更できるようにする
		mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Bitmap設定		
		mBmpMger = new YubiBitmapManager(mActivity, mCbInfo);
		
		// Two connections are opened and closed in turn, one for the image file list and one for
		// the real page map, each filtered by the hidden pages.
		YubiDbContentManager yubiDb = null;
		try {
			yubiDb = new YubiDbContentManager(mCbInfo.lang, mCbInfo.content_key);
			List<String> ls = yubiDb.getPageList(not_exist_page_no_list);
			mBmpMger.setImageList(ls);
		} finally {
			yubiDb.close();
		}
		
		// 実ページ情報を取得
		try {
			yubiDb = new YubiDbContentManager(mCbInfo.lang, mCbInfo.content_key);
			// Maps real page numbers (keys) to image name patterns; getRealNowPageNo replaces %@
			// in a value with large to match it against the current file name.
			real_page_map_list = yubiDb.getPageMapList(not_exist_page_no_list);
		} finally {
			yubiDb.close();
		}
		
		// 閲覧履歴を登録する(ユビサシコンテンツの場合は無視する)		
		if(!mCbInfo.content_key.equals(mSyrefenContentKey)) {
			// Reading history is not recorded for the syrefen content itself.
			YubiDbManager contentDb = null;
			try {
				contentDb = new YubiDbManager(mActivity);
				contentDb.setInsertBookshelfHistoryList(mCbInfo.id);
				
			} finally {
				contentDb.close();
			}
		}
		
		// 課金情報の確認
		if(mCbInfo != null) {
			// Grade 1 marks an unpaid book, so mPay goes false and the purchase paths open up.
			if(mCbInfo.grade == 1) {
				mPay = false;
			} else {
				mPay = true;
			}
		}
		
		// インデックスの有無
		indexExistFlag = checkIndexExist();
		
		// Zoom buttons take their enabled state from the image view's current limits before the
		// rest of the listeners are wired.
		initZoomControls();

		// initialization reads the page count from mBmpMger, so it has to follow setImageList.
		initialization();
	}

	/**
	 * 各種イベント、初期値を設定(本クラスでのみ必要なもの)
	 */
	private void initialization() {
		
	    // ActionBarとDrawerを非表示にする
	    String[] item_list = {"dummy"};
		((IMainActivity)mActivity).setActionbarMenuItems(item_list);
		// The single dummy item replaces the activity's action bar items before the bar is hidden;
		// onResume repeats these steps when the fragment comes back from the back stack.
		mActivity.getActionBar().hide();
		// ドロワーを閉じた状態でロック
		((IMainActivity)mActivity).setDrawerLockModeForFragment(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		
		// Tapping the page area toggles the seek bar between visible and invisible.
		final View viewPageArea = mActivity.findViewById(R.id.page_area);
		ImageView menuButtonFavarites = (ImageView)mActivity.findViewById(R.id.menuButton_favarite);
		ImageView menuButtonCopy = (ImageView)mActivity.findViewById(R.id.menuButton_copy);
		ImageView menuButtonShare = (ImageView)mActivity.findViewById(R.id.menuButton_share);
		
		// シークバーの表示・非表示設定
		viewPageArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeekBar seekBar = (SeekBar)mActivity.findViewById(R.id.seekbar_page);
				if(seekBar.getVisibility() == View.VISIBLE) {
					seekBar.setVisibility(View.INVISIBLE);
				} else {
					seekBar.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// シークバーのページ数を設定
		SeekBar seekBar = (SeekBar)mActivity.findViewById(R.id.seekbar_page);
		// Progress is the zero-based page index, so the maximum is count minus one: a 10-page book
		// runs from 0 to 9.
		seekBar.setMax(getDrawPageCount() - 1);
		seekBar.setProgress(getDrawPageNow());
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// Only user drags move the page; pageMove itself sets the progress, and reacting
				// to that would call pageMove again.
				if(fromUser) {
					pageMove(progress);
				}
			}
		});
		
		// お気に入りボタンのクリックリスナー
		menuButtonFavarites.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// actionLongPress stores the pressed region's sound id in this tag before the menu
				// opens.
				String sound_str = (String)v.getTag();

				List<db_word>words = getWordsFromSounds(sound_str);
				if (words != null && !words.isEmpty()) {
					YubiDbManager yubiDb = null;
					boolean check_flg = false;
					try{
							yubiDb = new YubiDbManager(mActivity);

						    // Returns true only when a row was inserted; a full list or an
						    // existing entry is reported through the callbacks as a toast instead.
						    check_flg = yubiDb.setInsertContentFavoritesList(mCbInfo.id, sound_str, new YubiDbManagerContentFavoritesListCallbascks(){

								@Override
								public void onLimitError() {
							        Toast.makeText(mActivity, R.string.content_favorites_limit_error,Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onError() {
								}

								@Override
								public void onUniqueError() {
							        Toast.makeText(mActivity, R.string.content_favorites_unique_error,Toast.LENGTH_SHORT).show();
								}
						    	
						    });
					  }finally {
						    // Closed before any toast, whatever the insert returned.
						    yubiDb.close();
					  }
					
					 // 処理判定
					 if(check_flg){
						 Toast.makeText(mActivity, R.string.content_favorites_insert,Toast.LENGTH_SHORT).show();
					 }
				} else {
					Toast.makeText(mActivity, R.string.content_favorites_string_not_found,Toast.LENGTH_SHORT).show();
				}
				// The menu closes after the action whether or not a word was found.
				actionLongPressReturn();
			}
		});

		// コピーボタンのクリックリスナー
		menuButtonCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<db_word>words = getWordsFromSounds((String)v.getTag());
				if (words != null && !words.isEmpty()) {
				    // Only the first word for the sound is copied, as the japanese and alien
				    // fields joined by a space.
				    String clip_word = words.get(0).japanese + " " + words.get(0).alien;
					ClipData.Item item = new ClipData.Item(clip_word);
					String[] mimeType = new String[1];
					mimeType[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
				    // A plain-text clip labelled text_data replaces the current primary clip.
				    ClipData cd = new ClipData(new ClipDescription("text_data",
							mimeType), item);
				    ClipboardManager cm = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				    cm.setPrimaryClip(cd);
					Toast.makeText(mActivity, R.string.content_clipboard_completion,Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mActivity, R.string.content_clipboard_string_not_found,Toast.LENGTH_SHORT).show();
				}
				actionLongPressReturn();
			}
		});

		// 共有ボタンのクリックリスナー
		menuButtonShare.setOnClickListener(new View.OnClickListener() {
			// Holds the region taken from the tag so the dialog callbacks can reach it after
			// onClick returns.
			private db_edge _ed;
			
			@Override
			public void onClick(View v) {

				// Unlike favourites and copy, this button's tag is the whole db_edge, which the
				// image share needs for its bounds.
				_ed = (db_edge)v.getTag();

				// ダイアログを表示
				new AlertDialog.Builder(mActivity)
					.setTitle(R.string.content_share_dialog_title)
					.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which){
						}
					})
					.setCancelable(false)
					.setItems(R.array.menu_share_list, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int item){
							if(dialog != null){
								
								// Item 0 of menu_share_list shares the text and any other item
								// shares the image of the region; Cancel closes the dialog and
								// leaves the long-press menu open.
								if(item == 0){

									// テキストを共有
									sendText(_ed.sound);

								}else{

									// 選択範囲の画像を共有
									sendBitmap(_ed);

								}
								actionLongPressReturn();
							}
						}

						// BitmapShare設定
						private void sendBitmap(db_edge ed) {

							YubiImageView iv = (YubiImageView) mActivity.findViewById(R.id.main_YubiImageView);

							// Edge coordinates are fractions of the image, scaled here to pixels:
							// x 0.25 and width 0.5 on an 800-pixel image give left 200 and right
							// 600.
							RectF rectf = new RectF(ed.x * iv.getImageWidth(),
									ed.y * iv.getImageHeight(), (ed.x + ed.width)
									* iv.getImageWidth(), (ed.y + ed.height)
									* iv.getImageHeight());

							Float zoom_scale = iv.getZoomScale();

							// The cut-out is taken at the current zoom scale.
							Bitmap bitmap = iv.getBitmapRect(rectf, zoom_scale);

							Uri uri= null;

							try {

								File outputFile = AppStorage.GetTemporaryImageFile(mActivity);
								// A write failure shows the error dialog, whose OK button finishes
								// the activity, and nothing is shared.
								AppStorage.WriteTemporaryImageFile(bitmap, outputFile);

								// The temporary file is handed to the share target as a file URI.
								uri = Uri.parse("file://"+ outputFile.getPath());

							} catch(IOException e) {
								showErrorDialog();
								return;

							}

							// Keeps the soft keyboard hidden when the share target opens.
							mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType("image/png");
							intent.putExtra(Intent.EXTRA_STREAM, uri);
							startActivity(intent);
						}

						// TextShare設定
						private void sendText(String soundTag) {

							List<db_word> words = getWordsFromSounds(soundTag);
							if (words != null && !words.isEmpty()) {
								

								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
								// Here the two fields are joined without a space, unlike the copy
								// button.
								intent.putExtra(Intent.EXTRA_TEXT, words.get(0).japanese + words.get(0).alien);
								startActivity(intent);

							} else {
								Toast.makeText(mActivity, R.string.content_share_string_not_found,Toast.LENGTH_SHORT).show();
							}
						}

					}).show();
			}

		});

		// 閉じるボタンのクリックリスナー
		ImageView menu_close = (ImageView) mActivity.findViewById(R.id.menu_close);
		menu_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Ignored while another footer item has something open; the flag is set before
				// either branch, so repeated taps do nothing.
				if(!showDialogFlag){
					showDialogFlag = true;
					YubiImageView iv = (YubiImageView) mActivity.findViewById(R.id.main_YubiImageView);

					// While the long-press menu is open the tap only closes it, which also clears
					// showDialogFlag.
					if (iv.getLongPressLocked()) {
						actionLongPressReturn(iv.screenMenuX, iv.screenMenuY);
					} else {

						//本棚にもどす
						FragmentManager fm = getFragmentManager();
						// Popping the back stack returns to the previous fragment; the action bar
						// and drawer are then restored, drawer item 2 is selected and the charge
						// flag is cleared.
						fm.popBackStack();

						//ActionBar、Drawerの表示
						ActionBar actionBar = mActivity.getActionBar();
						actionBar.show();

						MainActivity ma = (MainActivity) mActivity;
						// ドロワーのロックを解除し、本棚を選択
						ma.setDrawerLockModeForFragment(DrawerLayout.LOCK_MODE_UNLOCKED);
					ma.selectItem(2);
					AppPreferences.putBoolean(getActivity(), "charge", false);
					
					}
				}
			}
		});

		/**
		 * フッターメニュー用処理
		 */

		// 他メニュボタン

		ImageView footer_main_menu = (ImageView) mActivity.findViewById(R.id.main_menu);
		footer_main_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(!showDialogFlag){
					showDialogFlag = true;

					YubiImageView iv = (YubiImageView) mActivity.findViewById(R.id.main_YubiImageView);

					if (iv.getLongPressLocked()) {
						actionLongPressReturn(iv.screenMenuX, iv.screenMenuY);
					} else {
						// The footer menu dialog is rebuilt each time it opens.
						createDialogFooterMenu();
					}
				}
			}
		});

		// アップグレードボタン
		ImageView footer_menu_upgrade = (ImageView) getActivity().findViewById(R.id.upgrade);

		footer_menu_upgrade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(!showDialogFlag){
					showDialogFlag = true;

					YubiImageView iv = (YubiImageView) getActivity()
							.findViewById(R.id.main_YubiImageView);

					if (iv.getLongPressLocked()) {
						actionLongPressReturn(iv.screenMenuX, iv.screenMenuY);
					} else {
						// ネットワーク接続チェック
						if(!AppUtility.isNetWork(getActivity())){
							AppUtility.showDialogOffline(getActivity());
							showDialogFlag = false;
						}else{
							try {
								// upgrade clears showDialogFlag itself when it cannot show the
								// purchase dialog; the checked exceptions from the billing call
								// and JSON parsing are printed and go no further.
								upgrade();
							} catch (RemoteException e) {
								e.printStackTrace();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});

		// Paid books hide the upgrade button; unpaid books make it blink.
		if (mPay) {
			footer_menu_upgrade.setVisibility(View.INVISIBLE);

		} else {
			Animation anime_upgrade = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
			footer_menu_upgrade.setAnimation(anime_upgrade);
		}

		// ヘルプ・ボタン
		ImageView footer_menu_felp = (ImageView) mActivity.findViewById(R.id.help);
		footer_menu_felp.setOnClickListener(new View.OnClickListener() {// クリックリスナー

					@Override
					public void onClick(View v) {

						// メニューを表示していた場合は処理を抜ける
						if (!showDialogFlag) {
							YubiImageView iv = (YubiImageView) mActivity
									.findViewById(R.id.main_YubiImageView);

							if (iv.getLongPressLocked()) {
								actionLongPressReturn(iv.screenMenuX,iv.screenMenuY);
							} else {
								// helpモード中でない場合のみヘルプを表示
								if (!help_mode) {
									startHelp();
								}
							}
						}
					}
				});
		
		ImageView bv = (ImageView) mActivity.findViewById(R.id.base_gray);
		// The gray base overlay catches taps while help is shown; each tap advances tapHelpAction
		// one step.
		bv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tapHelpAction();
			}
		});
	}
	
	/**
	 * Looks up the words for one sound id with a single-element array; the menu callers treat a
	 * null or empty list as no word found.
	 */
	private List<db_word> getWordsFromSounds(String sound) {
		List<db_word>words = null;
		String[] soundArray = {sound};
		YubiDbContentManager yubiContentDb = null;
		try{
			yubiContentDb = new YubiDbContentManager(mCbInfo.lang, mCbInfo.content_key);
			words = yubiContentDb.getWordArrayListByArraySound(soundArray);
		}finally{
			yubiContentDb.close();
		}
		return words;
	}

	/**
	 * Runs on first start and when the fragment returns from the back stack; because onStop nulls
	 * mBmpMger, it is rebuilt here from the page list before any page is drawn.
	 */
	public void onResume() {
		super.onResume();
		
	    // ActionBarとDrawerを非表示にする
	    String[] item_list = {"dummy"};
		((IMainActivity)mActivity).setActionbarMenuItems(item_list);
		ActionBar actionBar = mActivity.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.hide();
		// ドロワーを閉じた状態でロック
		((IMainActivity)mActivity).setDrawerLockModeForFragment(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		
		if (mBmpMger == null) {
			mBmpMger = new YubiBitmapManager(mActivity, mCbInfo);
			
			YubiDbContentManager yubiDb = null;
			try {
				yubiDb = new YubiDbContentManager(mCbInfo.lang, mCbInfo.content_key);
				List<String> ls = yubiDb.getPageList(not_exist_page_no_list);
				mBmpMger.setImageList(ls);
			} finally {
				yubiDb.close();
			}
			
		}
		
		// Page index saved on the activity by onPause; zero and negative values both open the
		// first page.
		int content_page = ((IMainActivity)mActivity).getContentSelectPage();
		
		// Binds the billing service again on each resume; the connection arrives asynchronously,
		// so mIInAppBillingService may still be null just after.
		setServiceConnection();

		if(content_page > 0){
			pageMove(content_page);
		}else{
			pageMove(0);
		}
		
		// インデックス検索からの遷移の場合音声の再生を行う。
		if(!AppPreferences.getString(getActivity(), "sound").equals("")){
			findIndexRunSound(AppPreferences.getString(getActivity(), "sound"), content_page);
			AppPreferences.putString(getActivity(), "sound", "");
		}
	}

	/**
	 * Saves the current page on the activity so onResume can reopen it after another fragment has
	 * been shown.
	 */
	public void onPause() {
		super.onPause();
		((IMainActivity)mActivity).setContentSelectPage(mBmpMger.getNowPageNo());
	}

	public void onStop() {
		super.onStop();
		
		// Releases the page bitmaps while stopped; setting null matters because onResume recreates
		// the manager only when it is null.
		if (mBmpMger != null) {
			mBmpMger.close();
			mBmpMger = null;
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// Unbinds the connection held last; skipped when none was created.
		if(mServiceConnection != null){
			getActivity().unbindService(mServiceConnection);
		}
	}

	/**
	 * Replaces the content frame with the page list and pushes the change on the back stack, so
	 * Back returns here and onResume restores the saved page; the favourites, usage history and
	 * index screens follow the same pattern with the same argument.
	 */
	private void showPageListFragment() {

		Fragment fragment = new YubiPageListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("content_book_id", mCbInfo.id);
		fragment.setArguments(bundle);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		fragmentTransaction.replace(R.id.content_frame, fragment);
		fragmentTransaction.addToBackStack(null);

		fragmentTransaction.commit();
	}

	private void showYubiFavoritesListFragment() {

		Fragment fragment = new YubiFavoritesListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("content_book_id", mCbInfo.id);
		fragment.setArguments(bundle);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		fragmentTransaction.replace(R.id.content_frame, fragment);
		fragmentTransaction.addToBackStack(null);

		fragmentTransaction.commit();
	}

	private void showYubiContentUsageHistoryListFragment() {

		Fragment fragment = new YubiContentUsageHistoryListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("content_book_id", mCbInfo.id);
		fragment.setArguments(bundle);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		fragmentTransaction.replace(R.id.content_frame, fragment);
		fragmentTransaction.addToBackStack(null);

		fragmentTransaction.commit();
	}

	/**
	 * Reached only when indexExistFlag is true.
	 */
	private void showIndexListFragment() {

		Fragment fragment = new IndexSearchFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("content_book_id", mCbInfo.id);
		fragment.setArguments(bundle);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		fragmentTransaction.replace(R.id.content_frame, fragment);
		fragmentTransaction.addToBackStack(null);

		fragmentTransaction.commit();
	}

	/**
	 * Jumps to a zero-based page index. Out-of-range values return false with nothing changed; a
	 * missing bitmap shows the error dialog and returns false; otherwise the page is drawn and
	 * true is returned.
	 */
	public boolean pageMove(int page) {
		boolean result = false;

		if (page >= 0 && mBmpMger.getPageLeneth() > page) {
			YibiDummyView dv = (YibiDummyView) mActivity.findViewById(R.id.main_YibiDummyView);
			YubiImageView iv = (YubiImageView) mActivity.findViewById(R.id.main_YubiImageView);

			// Clears the dummy view so the bitmap it held during a slide animation is not left
			// behind the new page.
			dv.setImageBitmap(null);

			mBmpMger.setPageMove(page);

			// ページ数の変更
			SeekBar seekBar = (SeekBar)mActivity.findViewById(R.id.seekbar_page);
			if(seekBar != null) {
				seekBar.setProgress(page);
			}

			if (mBmpMger.getBitmapNowPage() == null) {
				showErrorDialog();

			} else {
				iv.setBitmap(mBmpMger.getBitmapNowPage(), this.getSelectAllRangeList(mBmpMger.getNowPageNo()));

				result = true;

				//　最後のページまでいったら購入ダイアログをだす
				if (seekBar.getProgress() >= seekBar.getMax()) {
					if(!mPay){
						Handler openDialog = new Handler();
					    // After one second the prompt opens only if the device is online and the
					    // flag shows it has not fired yet at this page.
					    openDialog.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									// ネットワーク接続チェック
									if(AppUtility.isNetWork(getActivity()) && !pageEndFlg){
										pageEndFlg = true;									
										upgrade();
									}							
								} catch (RemoteException e) {
									
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
					    }, 1000);
					}
				} else {
					// 最後のページ以外のとき購入ダイアログのフラグをクリア
					pageEndFlg = false;
				}
			}

		}

		return result;
	}

	/**
	 * Asks the manager to apply its own page change and redraws without animation when it reports
	 * a move; returns false when nothing moved or the bitmap is missing.
	 */
	public boolean pageMoveDeals() {
		boolean result = false;

		YibiDummyView dv = (YibiDummyView) mActivity
				.findViewById(R.id.main_YibiDummyView);
		YubiImageView iv = (YubiImageView) mActivity
				.findViewById(R.id.main_YubiImageView);

		dv.setImageBitmap(null);

		if (mBmpMger.setPageDeals()) {
			if (mBmpMger.getBitmapNowPage() == null) {
				this.showErrorDialog();

			} else {
				iv.setBitmap(mBmpMger.getBitmapNowPage(), this
						.getSelectAllRangeList(mBmpMger.getNowPageNo()));

				result = true;
			}
		}

		return result;

	}

	/**
	 * Slides to the next page: the dummy view keeps the current bitmap and the image view takes
	 * the next one, and both animate at once. The region list is asked for index plus one because
	 * the manager still points at the old page.
	 */
	public boolean pageMoveNext() {
		boolean result = false;

		if (mBmpMger.getPageNextExists()) {
			YibiDummyView dv = (YibiDummyView) mActivity.findViewById(R.id.main_YibiDummyView);
			YubiImageView iv = (YubiImageView) mActivity.findViewById(R.id.main_YubiImageView);

			if (mBmpMger.getBitmapNowPage() == null || mBmpMger.getBitmapNextPage() == null) {
				showErrorDialog();

			} else {
				dv.setImageBitmap(mBmpMger.getBitmapNowPage());
				iv.setBitmap(mBmpMger.getBitmapNextPage(), this.getSelectAllRangeList(mBmpMger.getNowPageNo()+1));
				iv.setTapLocked(true);

				Animation animl = AnimationUtils.loadAnimation(mActivity,R.anim.page_next_left);
				Animation animr = AnimationUtils.loadAnimation(mActivity,R.anim.page_next_right);

				dv.startAnimation(animl);
				iv.startAnimation(animr);

				result = true;

				// The manager advances only after both views hold their bitmaps, since
				// getBitmapNextPage is relative to the current index.
				mBmpMger.setPageNext();

				// Taps stay locked for 600 ms while the slide runs.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						YubiImageView iv = (YubiImageView) mActivity.findViewById(R.id.main_YubiImageView);
						iv.setTapLocked(false);
					}
				}, 600);
			}
		}

		return result;
	}

	/**
	 * Mirror of pageMoveNext: the image view takes the previous page and the dummy view the
	 * current one, with the back animations.
	 */
	public boolean pageMoveBack() {
		boolean result = false;

		if (mBmpMger.getPageBackExists()) {
			YubiImageView iv = (YubiImageView) mActivity.findViewById(R.id.main_YubiImageView);
			YibiDummyView dv = (YibiDummyView) mActivity.findViewById(R.id.main_YibiDummyView);

			if (mBmpMger.getBitmapNowPage() == null || mBmpMger.getBitmapBackPage() == null) {
				showErrorDialog();

			} else {
				iv.setBitmap(mBmpMger.getBitmapBackPage(), this.getSelectAllRangeList(mBmpMger.getNowPageNo()-1));
				dv.setImageBitmap(mBmpMger.getBitmapNowPage());
				iv.setTapLocked(true);

				Animation animl = AnimationUtils.loadAnimation(mActivity,R.anim.page_back_left);
				Animation animr = AnimationUtils.loadAnimation(mActivity,R.anim.page_back_right);

				iv.startAnimation(animl);
				dv.startAnimation(animr);

				result = true;

				mBmpMger.setPageBack();

				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						YubiImageView iv = (YubiImageView) mActivity.findViewById(R.id.main_YubiImageView);
						iv.setTapLocked(false);
					}
				}, 600);
			}
		}

		return result;
	}

	/**
	 * ZoomControlsを初期化
	 */
	private void initZoomControls() {
		final YubiImageView iv = (YubiImageView) mActivity.findViewById(R.id.main_YubiImageView);
		ZoomControls z = (ZoomControls) mActivity.findViewById(R.id.main_ZoomControls);

		z.setOnZoomInClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				iv.setZoomInCenter();
				setZoomControlsEnabled();
			}
		});
		z.setOnZoomOutClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				iv.setZoomOutCenter();
				setZoomControlsEnabled();
			}
		});

		setZoomControlsEnabled();
	}

	/**
	 * Reads both limits from the image view, so at the minimum zoom the zoom-out button is
	 * disabled.
	 */
	public void setZoomControlsEnabled() {
		YubiImageView iv = (YubiImageView) mActivity.findViewById(R.id.main_YubiImageView);
		ZoomControls z = (ZoomControls) mActivity.findViewById(R.id.main_ZoomControls);
		z.setIsZoomInEnabled(iv.getCanZoomIn());
		z.setIsZoomOutEnabled(iv.getCanZoomOut());
	}

	// アクション処理

	public void actionTap(float x, float y) {

		if (!help_mode) {
			YubiImageView iv = (YubiImageView) mActivity.findViewById(R.id.main_YubiImageView);

			Boolean longPressLocked = iv.getLongPressLocked();

			if (!longPressLocked) {
				iv.setTapLocked(true);
				iv.setSingleTapLocked(true);

				int page = mBmpMger.getNowPageNo();

				// 実ページに変換
				page = getRealNowPageNo(page);

				// Coordinates become fractions of the image size to match the stored regions: x
				// 300 on a 600-pixel-wide image gives 0.5.
				float fx = x / iv.getImageWidth();
				float fy = y / iv.getImageHeight();

				// An external link returns false after opening the browser, so a sound at the same
				// point is still tried.
				if (this.findRunLink(page, fx, fy) != true) {
					if (this.findRunSound(page, fx, fy) != true) {
						iv.setTapLocked(false);
						iv.setSingleTapLocked(false);
					}
				}
			}
		}
	}

	/**
	 * x and y place the menu on screen, while transx and transy are the point on the image used
	 * for the region lookup.
	 */
	public void actionLongPress(float x, float y, float transx, float transy) {

		YubiImageView iv = (YubiImageView) mActivity.findViewById(R.id.main_YubiImageView);

		int page = mBmpMger.getNowPageNo();

		// 実ページに変換
		page = this.getRealNowPageNo(page);

		float fx = transx / iv.getImageWidth();
		float fy = transy / iv.getImageHeight();

		// findRunMenu highlights the region; the region is then read again to tag the three menu
		// buttons.
		if (findRunMenu(page, fx, fy)) {

			iv.setLongPressLocked(true);

			YubiDbContentManager yubiDb = null;
			db_edge ed;
			try {
				yubiDb = new YubiDbContentManager(mCbInfo.lang, mCbInfo.content_key);
				ed = yubiDb.getEdgeSound(page, fx, fy);
			} finally {
				yubiDb.close();
			}
			
			ImageView menuButtonFavarites = (ImageView)mActivity.findViewById(R.id.menuButton_favarite);
			ImageView menuButtonCopy = (ImageView)mActivity.findViewById(R.id.menuButton_copy);
			ImageView menuButtonShare = (ImageView)mActivity.findViewById(R.id.menuButton_share);

			// Favourites and copy get the sound id, share gets the whole region.
			menuButtonFavarites.setTag(ed.sound);
			menuButtonCopy.setTag(ed.sound);
			menuButtonShare.setTag(ed);

			_arcMenu.popMenus(x, y);

		}

	}

	/**
	 * Closes the menu at the position the image view recorded when it opened.
	 */
	public void actionLongPressReturn() {

		YubiImageView iv = (YubiImageView) mActivity
				.findViewById(R.id.main_YubiImageView);

		this.actionLongPressReturn(iv.screenMenuX, iv.screenMenuY);
	}

	public void actionLongPressReturn(float x, float y) {

		// Closes the menu at the given point, hides the cut-out, clears the selection and unlocks
		// long press; the footer button that only closed the menu is free again.
		_arcMenu.CloseMenu(x, y);
		showDialogFlag = false;

		YubiImageView iv = (YubiImageView) mActivity
				.findViewById(R.id.main_YubiImageView);

		// コンテンツ画像を非表示にする
		ImageView imageView = (ImageView) mActivity
				.findViewById(R.id.content_image);
		imageView.setVisibility(View.INVISIBLE);

		// コンテンツ画像と選択範囲を消す
		newbitmap = null;
		// An empty rectangle removes the dimmed selection.
		iv.setSelectRange(new RectF(0, 0, 0, 0));

		iv.setLongPressLocked(false);

	}

	/**
	 * Resolves a tap to a link region. An address starting with http opens in a browser and
	 * returns false; a target among the hidden pages returns false untouched; any other target is
	 * highlighted and shown as a cut-out, then after the image view's selection time undone and
	 * followed with pageMove.
	 */
	private boolean findRunLink(int page, float fx, float fy) {

		boolean result = false;

		YubiImageView iv = (YubiImageView) mActivity.findViewById(R.id.main_YubiImageView);

		db_link lk;
		YubiDbContentManager yubiDb = null;
		try {
			yubiDb = new YubiDbContentManager(mCbInfo.lang, mCbInfo.content_key);
			lk = yubiDb.getLinkGoto(page, fx, fy);
		} finally {
			yubiDb.close();
		}

		if (lk == null) {
			result = false;

		} else {

			// gotoPageがURLの場合はブラウザを表示する
			final String url_check_str = "^http";

			String s = lk.gotoPage;

			// The pattern ^http matches any address beginning with http, https included.
			Pattern p = Pattern.compile(url_check_str);
			Matcher m = p.matcher(s);

			if (m.find()) {
				YubiApplication app = (YubiApplication)getActivity().getApplication() ;
				// An analytics event carrying the address is sent before the browser opens.
				app.sendGoogleAnalytics(mCbInfo.content_key, getString(R.string.ga_event_category_tap), getString(R.string.ga_event_page_link), s);

				showBrowser(s);
				result = false;

			} else {

				// ページが存在しない場合は遷移しない
				if(not_exist_page_no_list.size() > 0) {
					// Hidden page numbers are compared as strings, so hidden page 5 blocks a
					// target of exactly "5".
					for (int i=0; i<not_exist_page_no_list.size(); i++) {
						if(String.valueOf(not_exist_page_no_list.get(i)).equals(lk.gotoPage)) {
							return false;
						}
					}
				}

				RectF rectf = new RectF(lk.x * iv.getImageWidth(),
										lk.y * iv.getImageHeight(),
										(lk.x + lk.width) * iv.getImageWidth(),
										(lk.y + lk.height) * iv.getImageHeight());

				newbitmap = iv.getBitmapRect(rectf, iv.getZoomScale());

				this.showContentImage(newbitmap, rectf);

				// 画面を暗くするよう処理
				iv.setSelectRange(rectf);

				result = true;

				// A target that does not parse as an integer moves to page 0.
				int checkPage = 0;
				try {
					checkPage = Integer.parseInt(lk.gotoPage);
				} catch (Exception e) {
					// 数値でない場合は0ページに移動
				}
				final int gotoPage = checkPage;

				// 選択範囲の表示時間後に元に戻してページを移動する
				Handler h = new Handler();
				// The delayed step clears the highlight, shrinks the cut-out back, releases both
				// tap locks and then moves to the target page.
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						YubiImageView iv = (YubiImageView) mActivity.findViewById(R.id.main_YubiImageView);
						iv.setSelectRange(new RectF(0, 0, 0, 0));
						showReturnContentImage();
						mShowContentImageFlg = false;
						newbitmap = null;
						iv.setTapLocked(false);
						iv.setSingleTapLocked(false);
						pageMove(gotoPage);
					}
				}, iv.getSelectRangeTime());
			}
		}

		return result;
	}

	/**
	 * Checks without side effects whether a link lies under a pixel point; the point is normalized
	 * here, unlike findRunLink, which takes fractions.
	 */
	public boolean checkFindRunLink(int page, float x, float y) {
		boolean result = false;

		YubiImageView iv = (YubiImageView) mActivity.findViewById(R.id.main_YubiImageView);

		float fx = x / iv.getImageWidth();
		float fy = y / iv.getImageHeight();

		db_link lk;
		YubiDbContentManager yubiDb = null;
		try {
			yubiDb = new YubiDbContentManager(mCbInfo.lang, mCbInfo.content_key);
			lk = yubiDb.getLinkGoto(page, fx, fy);
		} finally {
			yubiDb.close();
		}

		if (lk != null) {
			result = true;
		}

		return result;
	}

	/**
	 * Resolves a tap to a sound region and plays it. With readout_expand set, the region is dimmed
	 * and shown enlarged, and taps stay locked until the cut-out is shrunk back; without it, the
	 * locks are released at once.
	 */
	private boolean findRunSound(int page, float fx, float fy) {
		boolean result = false;

		YubiImageView iv = (YubiImageView) mActivity
				.findViewById(R.id.main_YubiImageView);

		db_edge ed;
		YubiDbContentManager yubiDb = null;
		try {
			yubiDb = new YubiDbContentManager(mCbInfo.lang, mCbInfo.content_key);
			ed = yubiDb.getEdgeSound(page, fx, fy);
		} finally {
			yubiDb.close();
		}

		if (ed == null) {
			result = false;

		} else {

			// コンテンツ画像の範囲を取得する
			RectF rectf = new RectF(ed.x * iv.getImageWidth(),
					ed.y * iv.getImageHeight(), (ed.x + ed.width)
							* iv.getImageWidth(), (ed.y + ed.height)
							* iv.getImageHeight());

			// 拡大表示設定の場合は画像を取得して表示する
			if (AppPreferences.getBoolean(getActivity(), "readout_expand")) {
				// 画面を暗くするよう処理
				iv.setSelectRange(rectf);

				Float zoom_scale = iv.getZoomScale();

				newbitmap = iv.getBitmapRect(rectf, zoom_scale);

				this.showContentImage(newbitmap, rectf);
			}

			// 音声再生
			YubiMediaPlayer.play(mCbInfo.lang, mCbInfo.content_key, ed.sound + ".dat",
					new YubiMediaPlayerCallbascks() {

						@Override
						public void onError() {
						}

					});

			// Each played sound is appended to the book's usage history.
			YubiDbManager yubiInternalDb = null;
			try {
				yubiInternalDb = new YubiDbManager(mActivity);
				
				yubiInternalDb.setInsertContentUsageHistoryList(mCbInfo.id, ed.sound);

			} finally {
				yubiInternalDb.close();
			}

			// 選択範囲を一定時間後に解除する
			if (AppPreferences.getBoolean(getActivity(), "readout_expand")) {

				// The dimming clears after the image view's selection time while the cut-out may
				// stay open.
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						YubiImageView iv = (YubiImageView) mActivity
								.findViewById(R.id.main_YubiImageView);
						iv.setSelectRange(new RectF(0, 0, 0, 0));
					}
				}, iv.getSelectRangeTime());

				// タップで閉じる設定でない場合は一定時間後に画像を閉じる
				if(!AppPreferences.getBoolean(getActivity(), "readout_tap")) {
					// Unless tap-to-close is set, the cut-out shrinks back after
					// ANIMATION_END_TIME (1500 ms).
					Handler closeHandler = new Handler();
					closeHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							YubiImageView iv = (YubiImageView) getActivity().findViewById(R.id.main_YubiImageView);
							iv.setSelectRange(new RectF(0, 0, 0, 0));
							showReturnContentImage();
							mShowContentImageFlg = false;
						}
					}, ANIMATION_END_TIME);

				} else {
					// 一定時間後にカスタムToastを表示する
					h_toast = new Handler();
					// In tap-to-close mode the title animation plays after 3000 ms if the cut-out
					// is still open; the runnable is kept in static fields so
					// setCancelCustomToastHandler can remove it.
					h_toast.postDelayed(CallbackTimer = new Runnable() {

						@Override
						public void run() {
							if (mShowContentImageFlg) {
								showCustomToastSyrefen();
							}
						}

					}, TOAST_INVOCATION_TIME);
				}

			} else {
				mShowContentImageFlg = false;
				iv.setTapLocked(false);
				iv.setSingleTapLocked(false);
			}

			List<db_word>wordList = getWordsFromSounds(ed.sound);
			// The analytics event uses the first word for the sound, joined as in the copy button.
			if (wordList.size() > 0) {
			    String clip_word = wordList.get(0).japanese + " " + wordList.get(0).alien;
				YubiApplication app = (YubiApplication)getActivity().getApplication() ;
				app.sendGoogleAnalytics(mCbInfo.content_key, getString(R.string.ga_event_category_tap), getString(R.string.ga_event_sound_out), clip_word);
			}
			
			result = true;
		}

		return result;
	}

	/**
	 * Checks without side effects whether a sound region lies under a pixel point.
	 */
	public boolean checkFindRunSound(int page, float x, float y) {
		boolean result = false;

		YubiImageView iv = (YubiImageView) mActivity.findViewById(R.id.main_YubiImageView);

		float fx = x / iv.getImageWidth();
		float fy = y / iv.getImageHeight();

		db_edge ed;
		YubiDbContentManager yubiDb = null;

		try {
			yubiDb = new YubiDbContentManager(mCbInfo.lang, mCbInfo.content_key);
			ed = yubiDb.getEdgeSound(page, fx, fy);
		} finally {
			yubiDb.close();
		}

		if (ed != null) {
			result = true;
		}

		return result;
	}

	/**
	 * Same lookup as findRunSound, but it only highlights the region, for the long-press menu.
	 */
	private boolean findRunMenu(int page, float fx, float fy) {
		boolean result = false;

		YubiImageView iv = (YubiImageView) mActivity.findViewById(R.id.main_YubiImageView);

		db_edge ed;
		YubiDbContentManager yubiDb = null;

		try {
			yubiDb = new YubiDbContentManager(mCbInfo.lang, mCbInfo.content_key);
			ed = yubiDb.getEdgeSound(page, fx, fy);
		} finally {
			yubiDb.close();
		}

		if (ed == null) {
			result = false;

		} else {

			RectF rectf = new RectF(ed.x * iv.getImageWidth(), ed.y
					* iv.getImageHeight(), (ed.x + ed.width)
					* iv.getImageWidth(), (ed.y + ed.height)
					* iv.getImageHeight());

			// 画像選択
			iv.setSelectRange(rectf);

			result = true;
		}

		return result;
	}

	/**
	 * Rectangles stay as image fractions, unlike the tap paths, which scale to pixels; sound
	 * regions are listed before link regions.
	 */
	private List<RectF> getSelectAllRangeList(int page) {
		List<RectF> rectList = null;
		
		if (!mSelectAllRange) {
			rectList = null;

		} else {
			rectList = new ArrayList<RectF>();

			YubiDbContentManager yubiDbSound = null;
			try {
				yubiDbSound = new YubiDbContentManager(mCbInfo.lang, mCbInfo.content_key);
				List<db_edge> dbListSound = yubiDbSound.getEdgeSoundAll(page);
				for (int i = 0; i < dbListSound.size(); i++) {
					db_edge row = dbListSound.get(i);
					RectF _rect = new RectF(row.x, row.y, row.x + row.width, row.y
							+ row.height);
					rectList.add(_rect);
				}
			} finally {
				yubiDbSound.close();
			}

			YubiDbContentManager yubiDbLink = null;
			try {
				yubiDbLink = new YubiDbContentManager(mCbInfo.lang, mCbInfo.content_key);
				List<db_link> dbListLink = yubiDbLink.getLinkGotoAll(page);

				for (int i = 0; i < dbListLink.size(); i++) {
					db_link row = dbListLink.get(i);
					RectF _rect = new RectF(row.x, row.y, row.x + row.width, row.y + row.height);
					rectList.add(_rect);
				}

			} finally {
				yubiDbLink.close();
			}
		}

		return rectList;
	}

	public int getDrawPageNow() {
		return mBmpMger.getNowPageNo();
	}

	public int getDrawPageCount() {
		return mBmpMger.getPageLeneth();
	}

	/**
	 * The dialog cannot be cancelled and its one button finishes the activity, so a missing page
	 * bitmap ends the reader.
	 */
	public void showErrorDialog() {

		new AlertDialog.Builder(mActivity)
		.setTitle(getResources().getText(R.string.main_dlg_title))
		.setMessage(getResources().getText(R.string.main_dlg_message))
		.setPositiveButton("OK", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton) {

				mActivity.finish();
			}
		})
		.setCancelable(false)
		.show();

	}

	/**
	 * Forces the image view to draw again.
	 */
	public void redraw() {

		YubiImageView iv = (YubiImageView) mActivity.findViewById(R.id.main_YubiImageView);
		iv.invalidate();

	}

	/**
	 * コンテンツ画像の設定
	 **/
	public void showContentImage(Bitmap content_bitmap, RectF rectf) {

		YubiImageView iv = (YubiImageView) mActivity.findViewById(R.id.main_YubiImageView);

		// 拡大係数（x, y）
		Float zoom_scale = iv.getZoomScale();

		// translate(x, y)
		float shift_x = iv.getShiftX();
		float shift_y = iv.getShiftY();

		// Dragge
		float dragge_x = iv.getDraggeX();
		float dragge_y = iv.getDraggeY();

		// Bitmapのサイズ確認
		int content_bitmap_width = content_bitmap.getWidth();
		int content_bitmap_height = content_bitmap.getHeight();

		// Displayサイズ確認
		int screenWidth = iv.getScreenWidth();
		int screenHeight = iv.getScreenHeight();
		
		// コンテンツ画像のZoom倍率、Translate(x, y)、Zoom倍率の2倍以上の場合縮小処理を行う場合のフラグを設定
		Float contentScaleX = 2.0f;
		Float contentScaleY = 2.0f;
		Float contentX = 0.0f;
		Boolean contentXFlg = false;
		Boolean offScreenXFlg = false;
		Float contentY = 0.0f;
		Boolean contentYFlg = false;
		Boolean offScreenYFlg = false;
		
		// Longタップによるロック状態
		Boolean longPressLocked = iv.getLongPressLocked();

		// リソースの取得
		ImageView imageView = (ImageView) mActivity.findViewById(R.id.content_image);
		// ImageViewにBitmapを設定
		imageView.setImageBitmap(content_bitmap);

		// 画像の座標配置
		Float rectf_left = rectf.left * zoom_scale + shift_x + dragge_x;
		// Screen position of the region: image position times zoom, plus the view's shift and drag
		// offsets.
		Float rectf_top = rectf.top * zoom_scale + shift_y + dragge_y;

		// 戻りアニメーション用に座標を保持
		iv.setContentImageX(rectf_left);
		// The start position is stored on the image view so showReturnContentImage can animate
		// back to it.
		iv.setContentImageY(rectf_top);

		// 配置に反映
		imageView.setX(rectf_left);
		imageView.setY(rectf_top);
		
		
		// Bitmap(画像)の大きさが、Displayサイズの半分以上の場合は、Displayサイズを基準に縮小・中央合わせを行う
		if(content_bitmap_width*2 > screenWidth) {
			// Example: a 600-pixel cut-out on a 1080-pixel screen exceeds half the width, so the
			// scale is 1.8 and x is (1080 - 600) / 2 = 240; scaling around the view's center then
			// spans the full width.
			contentScaleX = (float)screenWidth/content_bitmap_width;
			contentX = (float)(screenWidth - content_bitmap_width)/2;
			offScreenXFlg = true;
			contentXFlg = true;
		}		
		if(content_bitmap_height*2 > screenHeight) {
			contentScaleY = (float)screenHeight/content_bitmap_height;			
			contentY = (float)(screenHeight - content_bitmap_height)/2;
			offScreenYFlg = true;
			contentYFlg = true;
		}
		

		// 2倍Zoomで画面外にはみ出る場合は位置を補正する
		// 左端からはみ出る場合
		if(!offScreenXFlg && (rectf_left < (float) content_bitmap_width/contentScaleX)) {
			// A view scaled 2x around its center grows by half its width on each side, so x is
			// raised to that half: a 200-pixel cut-out at x 50 moves to 100 and then spans 0 to
			// 400.
			float constitutionContentX = (float) content_bitmap_width/contentScaleX - rectf_left;
			contentX = rectf_left + constitutionContentX;	
			contentXFlg = true;
		}
		// 右端からはみ出る場合
		if(!offScreenXFlg && (screenWidth < (rectf_left + content_bitmap_width) + ((float) content_bitmap_width/contentScaleX))) {
	       // The right-edge check runs after the left one and wins if both apply: 200 pixels at x
	       // 950 on a 1080 screen overflows by 170, giving x 780.
	       float constitutionContentX = (rectf_left + content_bitmap_width) + ((float) content_bitmap_width/contentScaleX) - screenWidth;
	       contentX = rectf_left - constitutionContentX;
	       contentXFlg = true;
		}
		// 上端からはみ出る場合
		if(!offScreenYFlg && (rectf_top < (float) content_bitmap_height/contentScaleY)) {
	       float constitutionContentY = (float) content_bitmap_height/contentScaleY - rectf_top;
	       contentY = rectf_top + constitutionContentY;
	       contentYFlg = true;
		}
		// 下端からはみ出る場合
		if(!offScreenYFlg && (screenHeight < (rectf_top + content_bitmap_height) + ((float) content_bitmap_height/contentScaleY))) {
	       float constitutionContentY = (rectf_top + content_bitmap_height) + ((float) content_bitmap_height/contentScaleY) - screenHeight;
	       contentY = rectf_top - constitutionContentY;
	       contentYFlg = true;
		}
		
		
		// 長押しメニュー表示中はコンテンツ画像を拡大表示しない
		if (!longPressLocked) {
			mShowContentImageFlg = true;

			// The enlarge animation runs only when the image cannot zoom out further;
			// mShowContentImageFlg is set either way once no long-press menu is open.
			if (!iv.getCanZoomOut()) {

				imageView.setVisibility(View.VISIBLE);

				newbitmap = null;

				// 拡大アニメーション
				imageView.animate().scaleX(contentScaleX).setDuration(200);
				imageView.animate().scaleY(contentScaleY).setDuration(200);
				if(contentXFlg) {
					imageView.animate().x(contentX).setDuration(200);
				}
				if(contentYFlg) {
					imageView.animate().y(contentY).setDuration(200);
				}
				
				// Clearing the listener keeps the hide-on-end listener left by
				// showReturnContentImage from firing at the end of this enlarge.
				imageView.animate().setListener(null);
			}
		}
	}

	/**
	 * コンテンツ画像の設定解除
	 **/
	public void showReturnContentImage() {

		YubiImageView iv = (YubiImageView) mActivity.findViewById(R.id.main_YubiImageView);

		Float content_iImage_x = iv.getContentImageX();
		Float content_iImage_y = iv.getContentImageY();

		ImageView imageView = (ImageView) mActivity .findViewById(R.id.content_image);
		// DisplayのBitmapを縮小処理
		imageView.animate().scaleX(1).setDuration(200);
		imageView.animate().scaleY(1).setDuration(200);
		// DisplayのBitmapの座標を本来あるべき位置に戻す
		imageView.animate().x(content_iImage_x).setDuration(200);
		imageView.animate().y(content_iImage_y).setDuration(200);

		// アニメーションの終了時の処理
		imageView.animate().setListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {

				// コンテンツ画像を非表示にする
				ImageView imageView = (ImageView) mActivity.findViewById(R.id.content_image);
				imageView.setVisibility(View.INVISIBLE);

				newbitmap = null;

			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});

		iv.setTapLocked(false);
		iv.setSingleTapLocked(false);
	}

	/**
	 * カスタムToast ユビサシ
	 **/
	public void showCustomToastSyrefen() {

		Animation AnimFadeInOut = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in_out);

		TextView custom_toast_text_syrefen_title = (TextView) mActivity
				.findViewById(R.id.custom_toast_text_syrefen_title);

		// 選択画像Viewにアニメーションをセットして開始
		if (custom_toast_text_syrefen_title != null) {
			custom_toast_text_syrefen_title.startAnimation(AnimFadeInOut);
		}
	}

	/**
	 * 現在のページ数の表示
	 **/
	public void drawPageNow() {
		int pageno = this.getDrawPageNow();

		String page_no_str = String.format(Locale.getDefault(), "%2d/%2d", pageno+1, this.getDrawPageCount());
		TextView page_no = (TextView) mActivity.findViewById(R.id.page_no);
		if(page_no != null) {
			page_no.setText(page_no_str);
		}
		
		// シークバーの現在ページ設定
		SeekBar seekBar = (SeekBar)mActivity.findViewById(R.id.seekbar_page);
		if(seekBar != null) {
			seekBar.setProgress(pageno);
		}
	}

	/**
	 * ページをめくる処理
	 **/
	public void setTouchPositionPageCurlView(float tap_x, float tap_y) {

		PageCurlView pcv = (PageCurlView) mActivity .findViewById(R.id.dcgpagecurlPageCurlView1);
		pcv.setTouchPosition(tap_x, tap_y);
	}

	/**
	 * On the first call of a drag, loads the two curl bitmaps by flip direction and marks the drag
	 * as set up; later calls only animate. Flipping right puts the current page in front of the
	 * next, flipping left the previous page in front of the current; returns false with no page
	 * that way or a missing bitmap.
	 */
	public boolean showPageCurlView(float tap_x, float tap_y) {

		boolean result = false;

		YubiImageView iv = (YubiImageView) mActivity.findViewById(R.id.main_YubiImageView);
		PageCurlView pcv = (PageCurlView) mActivity.findViewById(R.id.dcgpagecurlPageCurlView1);

		boolean pageCurlViewDrag = iv.getpageCurlViewDrag();

		if (!pageCurlViewDrag) {

			// めくる方向で次ページ、前ページを決定する
			boolean bFlipRight = pcv.getbFlipRight();

			if (bFlipRight) {
				if (mBmpMger.getPageNextExists()) {
					if (mBmpMger.getBitmapNowPage() == null|| mBmpMger.getBitmapNextPage() == null) {
						showErrorDialog();
						return false;

					} else {

						pcv.setFrontImageBitmap(mBmpMger.getBitmapNowPage());
						pcv.setmBackgroundImageBitmap(mBmpMger.getBitmapNextPage());
					}

				} else {
					return false;
				}
			} else {
				if (mBmpMger.getPageBackExists()) {

					if (mBmpMger.getBitmapNowPage() == null|| mBmpMger.getBitmapBackPage() == null) {
						showErrorDialog();
						return false;

					} else {

						pcv.setFrontImageBitmap(mBmpMger.getBitmapBackPage());
						pcv.setmBackgroundImageBitmap(mBmpMger.getBitmapNowPage());
					}

				} else {
					return false;
				}
			}

			iv.setpageCurlViewDrag(true);
		}

		pcv.setVisibility(View.VISIBLE);

		pcv.showAnime(tap_x, tap_y);

		result = true;

		return result;
	}

	public void closePageCurlView(float tap_x, float tap_y) {
		PageCurlView pcv = (PageCurlView) mActivity.findViewById(R.id.dcgpagecurlPageCurlView1);
		pcv.closeAnime(tap_x, tap_y);
	}

	/**
	 * Hides the curl view and releases the long-press lock so touches start fresh.
	 */
	public void killPageCurlView() {
		PageCurlView pcv = (PageCurlView) mActivity.findViewById(R.id.dcgpagecurlPageCurlView1);
		pcv.setVisibility(View.INVISIBLE);

		// Touchイベント処理取り消し
		YubiImageView iv = (YubiImageView) mActivity.findViewById(R.id.main_YubiImageView);

		iv.setLongPressLocked(false);
	}

	public int getWidthForYubiTmageView() {
		YubiImageView iv = (YubiImageView) mActivity.findViewById(R.id.main_YubiImageView);
		return iv.getScreenWidth();
	}

	public int getheightForYubiTmageView() {
		YubiImageView iv = (YubiImageView) mActivity.findViewById(R.id.main_YubiImageView);
		return iv.getScreenHeight();
	}

	public Rect getBounds() {
		YubiImageView iv = (YubiImageView) mActivity.findViewById(R.id.main_YubiImageView);
		return iv.getBounds();
	}

	/**
	 * Commits a page change made by the curl view: mode 0 shows the previous page and steps back,
	 * mode 1 the next and steps forward; other modes change nothing but still run the last-page
	 * check.
	 */
	public void setPage(int mode) {

		YubiImageView iv = (YubiImageView) mActivity.findViewById(R.id.main_YubiImageView);

		switch (mode) {

		case 0: // 前ページ
			iv.setBitmap(mBmpMger.getBitmapBackPage(), this.getSelectAllRangeList(mBmpMger.getNowPageNo()-1));
			mBmpMger.setPageBack();
			break;

		case 1: // 次ページ
			iv.setBitmap(mBmpMger.getBitmapNextPage(), this.getSelectAllRangeList(mBmpMger.getNowPageNo()+1));
			mBmpMger.setPageNext();
			break;
		}

		// With 10 pages, index 9 is the last; unlike pageMove, the delayed prompt also requires
		// showDialogFlag to be clear.
		if (mBmpMger.getNowPageNo() >= mBmpMger.getPageLeneth() - 1) {
			if(!mPay){
				Handler openDialog = new Handler();
			    openDialog.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {

							// ネットワーク接続チェック
							if(AppUtility.isNetWork(getActivity()) && !pageEndFlg && !showDialogFlag){
								pageEndFlg = true;
								upgrade();
							}

						} catch (RemoteException e) {

							e.printStackTrace();
						} catch (JSONException e) {

							e.printStackTrace();
						}
					}
			    }, 1000);
			}
		} else {
			// 最後のページ以外のとき購入ダイアログのフラグをクリア
			pageEndFlg = false;
		}
	}

	/**
	 * フッターに表示するメニューの設定
	 */
	public void createDialogFooterMenu() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		builder.setCustomTitle(null);
		View dialogView = inflater.inflate(R.layout.dialog_content_menu,
				(ViewGroup)mActivity.findViewById(R.id.footer_main_menu_layout_root));

		builder.setView(dialogView);

		// The dialog is rebuilt on each open. Its items call dismiss() and reset showDialogFlag.
		dialog_footer_menu = builder.create();
		dialog_footer_menu.setCancelable(false);
		dialog_footer_menu.show();

		// 閉じるボタン
		ImageView footer_main_menu_close = (ImageView) dialog_footer_menu
				.findViewById(R.id.footer_main_menu_close);

		footer_main_menu_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDialogFlag = false;
				dialog_footer_menu.dismiss();
			}
		});

		// ページ一覧メニュー
		LinearLayout content_footer_menu01 = (LinearLayout) dialog_footer_menu .findViewById(R.id.content_footer_menu01);

		content_footer_menu01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDialogFlag = false;

				showPageListFragment();
				dialog_footer_menu.dismiss();
			}
		});

		// インデックス一覧メニュー
		LinearLayout content_footer_menu02 = (LinearLayout) dialog_footer_menu.findViewById(R.id.content_footer_menu02);

		content_footer_menu02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDialogFlag = false;
				dialog_footer_menu.dismiss();
				// The index list opens only when the book has an index; otherwise a notice is
				// shown.
				if (indexExistFlag) {
					showIndexListFragment();

				} else {
					showNoIndexDialog(getActivity());
				}
			}
		});

		// お気に入りメニュ
		LinearLayout content_footer_menu03 = (LinearLayout) dialog_footer_menu.findViewById(R.id.content_footer_menu03);

		content_footer_menu03.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDialogFlag = false;
				showYubiFavoritesListFragment();
				dialog_footer_menu.dismiss();
			}
		});

		// 閲覧履歴
		LinearLayout content_footer_menu04 = (LinearLayout) dialog_footer_menu.findViewById(R.id.content_footer_menu04);

		content_footer_menu04.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDialogFlag = false;
				showYubiContentUsageHistoryListFragment();
				dialog_footer_menu.dismiss();
			}
		});

	}

	/*
	 * 課金用処理 アップグレード
	 */
	private void upgrade() throws RemoteException, JSONException {

		// IInAppBillingServiceから課金処理を呼び出す
		setServiceConnection();
		if(mIInAppBillingService != null){
			showPromotingSalesDialog();
		}else{		
			// Without a service the flag is cleared; offline gets a notice, online is only logged.
			showDialogFlag = false;
			if(!AppUtility.isNetWork(getActivity())){
				AppUtility.showDialogOffline(getActivity());
			}else{
				Log.d("debug", "IInAppBillingService is Null");
			}
		}
	}

	/**
	 * Builds the purchase dialog for the book's iap item. Product title, price and description
	 * come from the billing service when it answers OK, otherwise the layout's own text stays; the
	 * dialog is shown only if alertDialog is null.
	 */
	private void showPromotingSalesDialog() throws RemoteException, JSONException {
		// Set first so footer buttons ignore taps while the purchase dialog is built and shown.
		showDialogFlag = true;
		
		final String mS3ObjetId = mCbInfo.content_key;

		LayoutInflater inflater_search_config = LayoutInflater.from(getActivity());
		View search_config_view = inflater_search_config.inflate(R.layout.dialog_download_charge, null);
		TextView tv = (TextView) search_config_view.findViewById(R.id.msg);
		tv.setText(R.string.alert_dialog_message_promotingsales);

		ImageView image = (ImageView) search_config_view.findViewById(R.id.image);
		// The cover image is decoded from the stored cover file for this book.
		image.setImageBitmap(BitmapFactory.decodeFile(AppStorage.getPathImageCoverFile(mCbInfo.lang, mCbInfo.content_key)));
		        	
		ArrayList<String> request_id_list = new ArrayList<String>();
		request_id_list.add(mCbInfo.iap);
		Bundle query = new Bundle();
		query.putStringArrayList("ITEM_ID_LIST", request_id_list);

		// Billing API version 3 is asked for the details of the single inapp item.
		Bundle details = mIInAppBillingService.getSkuDetails(3, mActivity.getPackageName(), "inapp", query);

		int responseCode = details.getInt("RESPONSE_CODE");
		if (responseCode == IInAppBillingServiceConnect.BILLING_RESPONSE_RESULT_OK) {
			//サーバから取り出したデータをJSON形式でパースする。
			ArrayList<String> response_list = details.getStringArrayList("DETAILS_LIST");

			// With one requested id a single row is expected; if several came back, the last would
			// fill the views.
			for (String row : response_list) {
				JSONObject object = new JSONObject(row);
				Log.d("D/TAG", "Object is " + object);
				Log.d("D/TAG", "ProductId is " + object.getString("productId"));
				Log.d("D/TAG", "Type is " + object.getString("type"));
				Log.d("D/TAG", "Price is " + object.getString("price"));
				Log.d("D/TAG", "Title is " + object.getString("title"));
				Log.d("D/TAG", "Description is " + object.getString("description"));

				TextView tv1 = (TextView) search_config_view.findViewById(R.id.title);
				tv1.setText(object.getString("title"));

				TextView tv2 = (TextView) search_config_view.findViewById(R.id.price);
				tv2.setText("(" + object.getString("price") + ")");

				TextView tv3 = (TextView) search_config_view.findViewById(R.id.description);
				tv3.setText(object.getString("description"));
			}
		}

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
			.setView(search_config_view);

		alertDialogBuilder.setCancelable(false);
		alertDialogBuilder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				showDialogFlag = false;

				// ネットワーク接続チェック
				if(!AppUtility.isNetWork(getActivity())){
					AppUtility.showDialogOffline(getActivity());
				}else{
					try {
						//bundleで購入するアイテムのiapを指定
						Bundle buy_intent_bundle = mIInAppBillingService.getBuyIntent(3,
																					  mActivity.getPackageName(),
																					  mCbInfo.iap, "inapp",
																					  "SyrefenPayload");

						//bundleからレスポンスコードを取得
						int buyCode = buy_intent_bundle.getInt("RESPONSE_CODE");
						Log.d("debug", "buyCode(リクエストコード) : " + buyCode);

						// OK launches the purchase flow with request code 1001 after storing the
						// content key as mS3ObjetId on the activity's intent.
						if (buyCode == IInAppBillingServiceConnect.BILLING_RESPONSE_RESULT_OK) {

							//bundleからpendingintentを取得し、startIntentSenderForResultでpendingintentを指定して起動。
							PendingIntent pendingIntent = buy_intent_bundle.getParcelable("BUY_INTENT");
							try {
								mActivity.getIntent().putExtra("mS3ObjetId", mS3ObjetId);
								mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(),
																	 1001,
																	 new Intent(),
																	 Integer.valueOf(0),
																	 Integer.valueOf(0),
																	 Integer.valueOf(0));
							} catch (IntentSender.SendIntentException e) {
								e.printStackTrace();
							}

						} else if (buyCode == IInAppBillingServiceConnect.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
							//購入済みの場合は本棚に戻る

							Log.v("debug", "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED");

							// An item already owned clears the back stack up to and including its
							// first entry, opens the bookshelf with the content key and sets the
							// charge preference; the replacement is not added to the back stack.
							ActionBar actionBar = mActivity.getActionBar();
							actionBar.show();

							Fragment fragment = new BookshelfFragment();
							Bundle bundle = new Bundle();
							bundle.putString("mS3ObjetId", mS3ObjetId);
							fragment.setArguments(bundle);
							FragmentManager fragmentManager = getFragmentManager();
							FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

							getFragmentManager().popBackStack(
									getFragmentManager().getBackStackEntryAt(0).getName(),
									FragmentManager.POP_BACK_STACK_INCLUSIVE);
							fragmentTransaction.replace(R.id.content_frame, fragment);
							fragmentTransaction.commit();

							AppPreferences.putBoolean(getActivity(), "charge", true);

						} else if (buyCode == IInAppBillingServiceConnect.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE) {
							//アイテムが購入できない場合
							showBookAnnulDialog();

						} else if (buyCode == IInAppBillingServiceConnect.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR) {
							//開発者エラーの場合

							showBookAnnulUserDialog();

						} else {// その他のエラー

							showBookCancelDialog();
						}

					} catch (RemoteException e) {
						e.printStackTrace();
					}

					// Clearing the reference lets the next upgrade build a new dialog.
					if (alertDialog != null) {
						alertDialog = null;
					}
				}
			}

		});

		alertDialogBuilder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				showDialogFlag = false;
				if (alertDialog != null) {
					alertDialog = null;
				}

			}
		});

		// 購入ダイアログ
		if (alertDialog == null) {
			// Guards against stacking a second purchase dialog when the prompt fires again.
			alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}

	// フッターメニュー処理
	/**
	 * Help機能を開始する
	 */
	public void startHelp() {
		// Help機能スタート用処理
		help_mode = true;
		help_tap_count = 0;

		// 各Viewを取得
		LinearLayout l_content = (LinearLayout) mActivity.findViewById(R.id.content_gray);
		LinearLayout l_footer = (LinearLayout) mActivity.findViewById(R.id.footer_menu_gray);
		ImageView bv = (ImageView) mActivity.findViewById(R.id.base_gray);
		TextView tv = (TextView) mActivity.findViewById(R.id.help_start);
		TextView hv = (TextView) mActivity.findViewById(R.id.hint);
		TextView hvc = (TextView) mActivity.findViewById(R.id.hint_content);
		ImageView lv = (ImageView) mActivity.findViewById(R.id.main_YubiImageView_left_gray);
		ImageView cv = (ImageView) mActivity.findViewById(R.id.main_YubiImageView_gray);
		ImageView rv = (ImageView) mActivity.findViewById(R.id.main_YubiImageView_right_gray);
		ImageView f_close = (ImageView) mActivity.findViewById(R.id.menu_close_gray);
		ImageView f_menu = (ImageView) mActivity.findViewById(R.id.main_menu_gray);
		TextView f_page = (TextView) mActivity.findViewById(R.id.page_no_gray);
		ImageView f_upgrade = (ImageView) getActivity().findViewById(R.id.upgrade_gray);
		ImageView f_help = (ImageView) mActivity.findViewById(R.id.help_gray);

		// 画像を表示
		tv.setVisibility(View.VISIBLE);
		lv.setVisibility(View.VISIBLE);
		cv.setVisibility(View.VISIBLE);
		rv.setVisibility(View.VISIBLE);

		hv.setVisibility(View.VISIBLE);
		hvc.setVisibility(View.VISIBLE);

		f_close.setVisibility(View.VISIBLE);
		f_menu.setVisibility(View.VISIBLE);
		f_page.setVisibility(View.VISIBLE);
		f_upgrade.setVisibility(View.VISIBLE);
		f_help.setVisibility(View.VISIBLE);

		l_content.setVisibility(View.VISIBLE);
		l_footer.setVisibility(View.VISIBLE);
		bv.setVisibility(View.VISIBLE);

		// グレーの設定
		lv.setBackgroundColor(Color.parseColor(gray_color));
		cv.setBackgroundColor(Color.parseColor(gray_color));
		rv.setBackgroundColor(Color.parseColor(gray_color));

		f_close.setBackgroundColor(Color.parseColor(gray_color));
		f_menu.setBackgroundColor(Color.parseColor(gray_color));
		f_page.setBackgroundColor(Color.parseColor(gray_color));
		f_upgrade.setBackgroundColor(Color.parseColor(gray_color));
		f_help.setBackgroundColor(Color.parseColor(gray_color));

		// 順番の制御
		l_content.bringToFront();
		l_footer.bringToFront();
		bv.bringToFront();
		tv.bringToFront();
		hv.bringToFront();
		hvc.bringToFront();

	}

	/**
	 * Advances help one step per tap; the step count indexes help_tap_id and hint together, and
	 * paid books stop one step early. With mPay true there are 6 steps, so taps at count 0 to 5
	 * show hints and the seventh tap ends help.
	 */
	private void tapHelpAction() {

		if (help_mode) {
			// 「Help機能を開始」の文字を非表示にする
			TextView v_start = (TextView) getView().findViewById(R.id.help_start);
			v_start.setVisibility(View.INVISIBLE);

			TextView hv = (TextView) mActivity.findViewById(R.id.hint);
			TextView hvc = (TextView) mActivity.findViewById(R.id.hint_content);

			// 購入済みの場合はアップグレードボタンのヘルプを除く
			int help_tap_id_max = help_tap_id.length;
			if (mPay) {
				help_tap_id_max = help_tap_id.length - 1;
			}

			if (help_tap_id_max > help_tap_count) {
				// The content-area hint goes to its own text view and the other one is blanked.
				if (help_tap_id[help_tap_count] == R.id.main_YubiImageView_gray) {
					// コンテンツ部分のヒントは別のViewに表示する
					hvc.setText(hint[help_tap_count]);
					hv.setText("");
				} else {
					hv.setText(hint[help_tap_count]);
					hvc.setText("");
				}

				// The current step's view becomes fully transparent so its area shows through; all
				// others stay gray.
				for (int index = 0; index < help_tap_id.length; index++) {
					View view = getView().findViewById(help_tap_id[index]);

					if (index == help_tap_count) {
						view.setBackgroundColor(0x00000000);

					} else {
						view.setBackgroundColor(Color.parseColor(gray_color));
					}
				}

				help_tap_count++;

			} else {

				// After the last step the overlays and hint views are hidden and help mode ends.
				LinearLayout l_content = (LinearLayout) getActivity().findViewById(R.id.content_gray);
				LinearLayout l_footer = (LinearLayout) getActivity().findViewById(R.id.footer_menu_gray);
				ImageView bv = (ImageView) getView().findViewById(R.id.base_gray);

				hv.setText("");
				hvc.setText("");

				l_content.setVisibility(View.INVISIBLE);
				l_footer.setVisibility(View.INVISIBLE);
				bv.setVisibility(View.INVISIBLE);
				hv.setVisibility(View.INVISIBLE);
				hvc.setVisibility(View.INVISIBLE);

				help_mode = false;
			}
		}
	}

	public void setShowContentImageFlg(boolean flg) {
		this.mShowContentImageFlg = flg;
	}

	public boolean getShowContentImageFlg() {
		return this.mShowContentImageFlg;
	}

	// オプション
	private static Handler h_toast;
	/**
	 * Static, so the pending title animation is shared by all instances and a later schedule
	 * replaces the earlier one.
	 */
	private static Runnable CallbackTimer;

	/**
	 * Removes the pending title animation if one was scheduled.
	 */
	public void setCancelCustomToastHandler() {
		// 処理を殺す
		if(h_toast != null){
			h_toast.removeCallbacks(CallbackTimer);
		}
	}

	/**
	 * Width of the left gray strip, measured from the laid-out view.
	 */
	public int getWidthPageSwitching() {
		ImageView v = (ImageView) getView().findViewById(R.id.main_YubiImageView_left_gray);
		return v.getWidth();
	}

	/**
	 * Converts a list index to the book's real page number: the index picks an image file name,
	 * and the map entry whose value, with %@ replaced by large, equals it gives the key, e.g.
	 * img_%@.png matches img_large.png. An index past the list or no match gives 0; with several
	 * matches the last one iterated wins.
	 */
	public int getRealNowPageNo(int page){

		int page_no = 0;

		List<String> mFileList = mBmpMger.getFileList();

		if(page < mFileList.size()){
			String mSelectImageName = mFileList.get(page);
			for (Map.Entry<String, String> e : real_page_map_list.entrySet()) {
				if(e.getValue().replace("%@", "large").equals(mSelectImageName)){
					page_no = Integer.parseInt(e.getKey());
				}
			}
		}

		return page_no;
	}

	/**
	 * コンテンツ画像
	 */
	public Bitmap getContentCutoutBitmap(){
		return newbitmap;
	}

	/**
	 * 外部ブラウザでURLを表示する
	 * @param url 表示するページのURL
	 */
	public void showBrowser(String url) {
		Uri uri = Uri.parse(url);
		Intent i = new Intent(Intent.ACTION_VIEW,uri);
		startActivity(i);
	}
	/**  WebView設定 ***/
	public class WebAppInterface {
		Context mContext;

	    /** Instantiate the interface and set the context */
	    WebAppInterface(Context c) {
	        mContext = c;
	    }

	    /** Show a toast from the web page */
	    public void showToast(String toast) {
	        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
	    }

	    public void showBrowser(String url) {
	    	Uri uri = Uri.parse(url);
			Intent i = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(i);
	    }

	}
	/** エラー表示**/
	public void showBrowserErrorDialog(){

		new AlertDialog.Builder(mActivity)
		.setTitle(R.string.app_name)
		.setMessage(R.string.app_error_msg)
		.setPositiveButton("OK", new DialogInterface.OnClickListener(){

			/** OKが押されたとき **/
			public void onClick(DialogInterface dialog, int which) {

				mActivity.finish();

			}

		}).show();

	}

	/**
	 * WebViewClientを設定
	 */
	private void setWebViewClient() {

		mWebView.setWebViewClient(new WebViewClient() {

			// Webコンテンツのurl遷移先を制御する
			@Override
			public boolean shouldOverrideUrlLoading(WebView webview, String url) {

				boolean result = false;

				if (!AppUtility.isNetWork(mActivity)) {

					mWebView.loadUrl(ServerUrl.getUrlOffline());
					result = true;

				} else {

					// 直接ブラウザ呼ぶ
					if (url.startsWith(SCHEMA_BROWSER)) {

						String urlBrowser = "";

						try {

							// The query is split into UTF-8 name-value pairs; if url appears more
							// than once, the last one is used.
							List<NameValuePair> list = URLEncodedUtils.parse(new URI(url), "UTF-8");
							for (NameValuePair row : list) {

								if (row.getName().equals("url")) {
									urlBrowser = row.getValue();

									// Base64デコード
									urlBrowser = new String(Base64.decode(urlBrowser, Base64.DEFAULT));
								}
							}

							// An empty or missing address is thrown to the catch, which shows the
							// error dialog; a bad URI or Base64 failure lands there too.
							if (urlBrowser.equals("")) {
								throw new Exception();
							}

							showBrowser(urlBrowser);

						} catch (Exception e) {
							showErrorDialog();
						}

						result = true;

					} else if(url.indexOf("tel:") > -1) {
						// TEL番号を通話アプリに受け渡す
						PackageManager pm = mActivity.getPackageManager();
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
						// The dialer is started only when some app can handle it; the link is
						// consumed either way.
						if (apps.size() > 0) {
							startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
						}
						result = true;

					} else if (url.startsWith(RELOAD_BROWSER)) {

						if (!AppUtility.isNetWork(mActivity)) {

							mWebView.loadUrl(ServerUrl.getUrlOffline());
							result = true;

						}

						// Online, the reload URL is consumed with no further action.
						result = true;
					}

				}

				return result;
			}

			/**
			 * 画面遷移処理開始時に呼び出される
			 */
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);
			}

			/**
			 * 画面遷移処理完了時に呼び出される
			 */
			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);

	            // CookieをすぐにSyncする
	            CookieSyncManager.getInstance().sync();

				// The WebView then takes the focus.
				mWebView.requestFocus(View.FOCUS_DOWN);
			}
		});
	}

	/**
	 * Delay in milliseconds before a sound cut-out shrinks back when tap-to-close is off.
	 */
	private static final int ANIMATION_END_TIME = 1500;
	private static final int DIALOG_TIME = 1000;

	/**
	 * WebView 初期化用設定.
	 */
	private void setWebViewSettings() {

		mWebView.getSettings().setJavaScriptEnabled(true);

	}

	/**
	 * WebViewにURLを設定.
	 *
	 * @param url
	 *            表示対象URL
	 */
	private void loadWebUrl(String url) {

		if (AppUtility.isNetWork(mActivity)) {
			mWebView.loadUrl(url);

		} else {

			mWebView.loadUrl(ServerUrl.getUrlOffline());
		}
	}

	/**
	 * Purchase error notice; the three notices share this form and differ only in message, and
	 * closing them leaves showDialogFlag alone, which the purchase button already cleared.
	 */
	private void showBookAnnulDialog() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		// Setting error message
		alertDialogBuilder.setMessage(R.string.upgrade_book_annul).setCancelable(false);
		// Locating buttons
		alertDialogBuilder.setNegativeButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	// その他のレスポンスについて
	private void showBookCancelDialog() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		// Setting error message
		alertDialogBuilder.setMessage(R.string.upgrade_book_cancel).setCancelable(false);
		// Locating buttons

		alertDialogBuilder.setNegativeButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog alert = alertDialogBuilder.create();
		alert.show();
	}

	// 開発者エラーのレスポンス対応
	private void showBookAnnulUserDialog() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		// Setting error message
		alertDialogBuilder.setMessage(R.string.upgrade_book_annul_user).setCancelable(false);
		// Locating buttons

		alertDialogBuilder.setNegativeButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog alert = alertDialogBuilder.create();
		alert.show();

	}

	// サービスに接続
	public void setServiceConnection() {

		// IInAppBillingServiceオブジェクトを生成

		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");

		mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// サービス接続時に呼び出される
				mIInAppBillingService = IInAppBillingService.Stub.asInterface(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// サービス切断時に呼び出される
				mIInAppBillingService = null;
			}
		};

		// BIND_AUTO_CREATE starts the service if needed; the connection callbacks fill or clear
		// mIInAppBillingService.
		getActivity().bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Asks the content database whether this book has an index.
	 */
	private boolean checkIndexExist() {
		boolean returnFlag = false;
		
		YubiDbContentManager yubiContentDb = null;
		try{
			
			// インデックスの存在確認
			yubiContentDb = new YubiDbContentManager(mCbInfo.lang, mCbInfo.content_key);
			returnFlag = yubiContentDb.checkIndexExist();
		}finally{
			yubiContentDb.close();
		}
		
		return returnFlag;
	}
	
	private void showNoIndexDialog(Context context) {
		AlertDialog.Builder alearDialogBuilder = new AlertDialog.Builder(context);

		alearDialogBuilder.setMessage(this.getResources().getString( R.string.index_search_noindex)).setCancelable(false);

		// Locating buttons
		alearDialogBuilder.setNegativeButton( R.string.dialog_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = alearDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Finds the region by sound id alone and plays it as a tapped sound would, without the
	 * highlight or cut-out.
	 */
	private void findIndexRunSound(String sound, int page){
		
		db_edge ed;
		
		YubiDbContentManager yubiDb = null;
		try {
			yubiDb = new YubiDbContentManager(mCbInfo.lang, mCbInfo.content_key);
			ed = yubiDb.getEdgeSound(sound);
		} finally {
			yubiDb.close();
		}
		
		findIndexRunSound(ed.x, ed.y, ed.width, ed.height, ed.sound);
	}
	
	/**
	 * Plays the sound id plus .dat, records it in usage history and sends the analytics event for
	 * the first word; returns true in all cases.
	 */
	private boolean findIndexRunSound(float x, float y, float width, float height, String sound){

		YubiImageView iv = (YubiImageView) mActivity.findViewById(R.id.main_YubiImageView);
		
		RectF rectf = new RectF(x * iv.getImageWidth(),
				y * iv.getImageHeight(), (x + width)
						* iv.getImageWidth(), (y + height)
						* iv.getImageHeight());
		
		// 音声再生
		YubiMediaPlayer.play(mCbInfo.lang, mCbInfo.content_key, sound + ".dat",
				new YubiMediaPlayerCallbascks() {

					@Override
					public void onError() {
					}

				});

		YubiDbManager yubiInternalDb = null;
		try {
			yubiInternalDb = new YubiDbManager(mActivity);
			
			yubiInternalDb.setInsertContentUsageHistoryList(mCbInfo.id, sound);

		} finally {
			yubiInternalDb.close();
		}
		
		List<db_word>wordList = getWordsFromSounds(sound);
		if (wordList.size() > 0) {
		    String clip_word = wordList.get(0).japanese + " " + wordList.get(0).alien;
			YubiApplication app = (YubiApplication)getActivity().getApplication() ;
			app.sendGoogleAnalytics(mCbInfo.content_key, getString(R.string.ga_event_category_tap), getString(R.string.ga_event_sound_out), clip_word);
		}
		
		return true;
	}

}
