/*
 * Shows the kana index of a content book as a list and lets the user search that book by a typed
 * or spoken keyword. onActivityCreated loads the index rows and wires the list, the text field and
 * the speech button. onResume sets up the action bar, title and drawer lock, and builds the
 * progress dialog that keywordSearch later shows, so a search depends on onResume having run.
 * Tapping a row opens IndexListDetailFragment. A search runs IndexKeyWordSearchTask, and its
 * onTaskFinished callback either opens IndexSearchListDetailFragment with the hits or shows an
 * error dialog. Back and the return menu item both rebuild ContentsViewFragment after popping the
 * back stack.
 */
package com.melraro.android.syrefen.lib.userInterface.contentsViewer;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.melraro.android.syrefen.lib.BackPressedListener;
import com.melraro.android.syrefen.lib.MainActivity;
import com.melraro.android.syrefen.lib.R;
import com.melraro.android.syrefen.lib.database.ContentBook;
import com.melraro.android.syrefen.lib.database.YubiDbContentManager;
import com.melraro.android.syrefen.lib.database.YubiDbOpenHelper;
import com.melraro.android.syrefen.lib.etc.AppUtility;
import com.melraro.android.syrefen.lib.map.AsyncTaskCallbacks;
import com.melraro.android.syrefen.lib.userInterface.IMainActivity;
import com.melraro.android.syrefen.lib.userInterface.actionMenu.actionMenuIndexListListenerInterface;

import java.util.ArrayList;
import java.util.List;

public class IndexSearchFragment extends Fragment  implements AsyncTaskCallbacks , actionMenuIndexListListenerInterface, BackPressedListener{

	private int contentBookId;						// 写真集のID
	/**
	 * onResume uses this index to pick the screen title from the activity's title array.
	 */
	private static final int MENU_INDEX = 3;		// タイトル配列内のこの画面のインデックス

	private ListView mListView;						// 五十音一覧のリストViev
	private EditText mEditText;               		// 検索キーワードを入力するEditText
	private ImageButton mImageButton;               // 音声入力ボタン

	// 五十音を取得するためのインデックス
	private List<YubiDbContentManager.db_japanese> mIndexList;

	/**
	 * Created again in each onResume and kept hidden; keywordSearch shows it and hands it to the
	 * search task.
	 */
	protected Dialog mDialog;
	private Context mContext;                          	// コンテキスト
	private YubiDbOpenHelper.db_content_book mCbInfo;	// 写真集情報
	private InputMethodManager mInputMethodManager;    // キーボード制御

	// 音声認識用
	public static final int RECOGNIZER_REQUESTCODE = 1000;
	public static final int RECOGNIZER_RESULTCODE_ERROR = 0;
	public static final int RECOGNIZER_RESULTCODE_CANCELL = 1;
	public static final int RECOGNIZER_RESULTCODE_OK = Activity.RESULT_OK;
	/**
	 * Built once in onActivityCreated and reused for every press of the speech button.
	 */
	Intent speakIntent;
	/**
	 * True when at least one activity resolves the speech recognition action; it decides whether
	 * the speech button is enabled and visible.
	 */
	boolean speakServiceFlag = false;

	// 入力された検索キーワード
	String keyword = "";
	/**
	 * Holds the most recent search task so that onTaskFinished can read its word list; each search
	 * replaces it.
	 */
	IndexKeyWordSearchTask mIndexKeyWordSearchTask;

	// 検索結果格納用
	List<YubiDbContentManager.db_word> results;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// 念のためにレイアウトをクリアしておく。
		container.removeAllViews();
		// attachToRoot is false because the framework attaches the returned view to the container
		// itself.
		return inflater.inflate(R.layout.fragment_indexsearch, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// This check must run before the speech button is wired, because its result sets the
		// button's enabled state and visibility.
		speakServiceFlag = isIntentAvailable(getActivity(), RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		speakIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		speakIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
								RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

		speakIntent.putExtra(RecognizerIntent.EXTRA_PROMPT,	getResources().getString(R.string.index_search_speaking_message));

		mInputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mContext = getActivity();

		// The caller must put the book id under "content_book_id"; mCbInfo then supplies the lang
		// and content_key used for every database access here.
		contentBookId = getArguments().getInt("content_book_id");
		mCbInfo = ContentBook.getContent(mContext, contentBookId);

		// 五十音リストスト画面の生成
		mListView = (ListView) getActivity().findViewById(R.id.indexsearch_list);
	    // setList needs both mListView and mCbInfo, so it can only run after both are assigned.
	    setList();

		// The click position indexes mIndexList directly, because setList built the adapter rows
		// from that list in the same order.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	        	// 展開する五十音のインデックスを送る
	        	showIndexListDetailFragment(mIndexList.get(position).idx, mIndexList.get(position).kana);

	        	// タッチで画面遷移する場合、キーボードを隠す
	        	mInputMethodManager.hideSoftInputFromWindow( getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        }
		});

		mEditText = (EditText) getActivity().findViewById( R.id.indexsearch_edittext );
		mEditText.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the ENTER key-down event triggers a search. Returning false at the end lets
				// the EditText handle the key as usual.
				if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER  ) {

					// 入力されたキーワードを取得する
					SpannableStringBuilder sb = (SpannableStringBuilder)mEditText.getText();
					keyword = sb.toString();

					// An empty field shows the same "keyword miss" message that is used when a
					// search finds nothing, and no task is started.
					if (keyword.length() < 1){

						// キーワードが未入力の場合
						showErrorDialog( R.string.map_keyword_miss );

						// エンターを押下された時、キーボードを隠す
			        	mInputMethodManager.hideSoftInputFromWindow( getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					} else {

						// キーワードが入力されている場合
						keywordSearch();
					}

				}
				return false;
			}
		});

		// 音声入力
		mImageButton = (ImageButton)getActivity().findViewById(R.id.speech_button);
		// When no recognizer exists, the button is both disabled and removed from the layout.
		mImageButton.setEnabled(speakServiceFlag);
		if (!speakServiceFlag) {
			// デバイスで音声認識が使えない場合
			mImageButton.setVisibility(View.GONE);
		}

		mImageButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Recognition is only launched when a network is available; otherwise the offline
				// dialog is shown and the click ends.
				if ( !AppUtility.isNetWork(getActivity()) ) {
					// オフラインの場合
					AppUtility.showDialogOffline(getActivity());
					return;
				}

				try {
					// The recognized text comes back through onActivityResult under
					// RECOGNIZER_REQUESTCODE.
					startActivityForResult(speakIntent, RECOGNIZER_REQUESTCODE);
				} catch (Exception e) {
					// デバイスで音声認識が使えない場合には何もせず
				}
			}
		});
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v("debug","RecognizerIntent resultCode is "+resultCode);

		// The result is used only when it answers request 1000, carries data, and returns
		// RESULT_OK; the error and cancel codes fall into the else branch.
		if(requestCode == RECOGNIZER_REQUESTCODE && data != null && resultCode == RECOGNIZER_RESULTCODE_OK){

			ArrayList<String> candidates = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Only the first candidate in the recognizer's list is used.
			String speakedString = candidates.get(0);
			// The spoken text is put in the field and read back out of it, so a spoken search gets
			// its keyword the same way a typed one does.
			mEditText.setText("");
			mEditText.setText(speakedString);
			SpannableStringBuilder sb = (SpannableStringBuilder)mEditText.getText();
			keyword = sb.toString();

			keywordSearch();
		} else {

			// 何もしないとエラー後にキーボードが上がらなくなるので、フォーカスをわたして表示しておく
			mEditText.setFocusable(true);
			mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume() {
		super.onResume();

		// メニューに表示する項目IDの配列
	    String[] item_list = {	"menu_index_list_return",
	    						};

	    // オプションメニューへセット
		((IMainActivity) getActivity()).setActionbarMenuItems(item_list);

		// アクションバー初期化
        final ActionBar actionBar = getActivity().getActionBar();

        // Home and up navigation are turned off, so this screen is left only through Back or the
        // return menu item.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
		actionBar.show();

		String[] mPlanetTitles = ((MainActivity) getActivity()).getMPlanetTitles();
		getActivity().setTitle(mPlanetTitles[MENU_INDEX]);

		// ドロワーロック（閉じた状態で固定）
		((IMainActivity) getActivity()).setDrawerLockModeForFragment(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);



		// ダイアログ生成
        mDialog = new Dialog(mContext);

        // タイトル非表示
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The dialog cannot be cancelled, so Back does not dismiss it while a search is running.
        mDialog.setContentView(R.layout.progress_dialog_indexsearch);

        // キャンセル不可
        mDialog.setCancelable(false);
        mDialog.hide();

	}

	/**
	 * 五十音一覧を格納します。
	 */
	private void setList() {

		YubiDbContentManager yubiDb = null;

		// インデックスを取得
		try {
			// Opens the content database for this book's lang and content_key, reads the index
			// rows, and closes the database in finally.
			yubiDb = new YubiDbContentManager(mCbInfo.lang, mCbInfo.content_key);
			mIndexList = yubiDb.getIndexList();
		} finally {
			yubiDb.close();
		}

		List<String> dispList = new ArrayList<String>();

		// The display strings follow the order of mIndexList, which keeps list positions in step
		// with the click handler.
		for ( YubiDbContentManager.db_japanese row : mIndexList ) {
			dispList.add(row.kana);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>( getActivity(), android.R.layout.simple_list_item_1, dispList);
		mListView.setAdapter(adapter);
	}


	/**
	 * 五十音詳細一覧へデータを渡します。
	 * @param idx 五十音のインデックス
	 * @param kana 五十音
	 */
	private void showIndexListDetailFragment(int idx, String kana) {

		// 二画面へ渡すデータを生成
		Fragment fragment = new IndexListDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("content_book_id", mCbInfo.id);
		bundle.putInt("idx", idx);
		bundle.putString("kana", kana);

		fragment.setArguments(bundle);

		// 画面を遷移します。
	    FragmentManager fragmentManager = getFragmentManager();
	    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

	    // スタックに追加（Back押下で元の画面に戻せるように）
	    fragmentTransaction.replace(R.id.content_frame, fragment);
	    // Putting the detail screen on the back stack lets Back return to this list.
	    fragmentTransaction.addToBackStack(null);
	    fragmentTransaction.commit();
	}


	/**
	 * 入力されたキーワードで検索タスクを実行します。
	 */
	private void keywordSearch() {

		// The dialog is shown before the task starts. The task receives the dialog and this
		// fragment as its callback.
		mDialog.show();

		mIndexKeyWordSearchTask = new IndexKeyWordSearchTask(mContext, mCbInfo, mDialog, this);
		// The current keyword is the only argument passed to the task.
		mIndexKeyWordSearchTask.execute(keyword);
	}

	// 処理が終わったら呼ばれる
	@Override
	public void onTaskFinished() {
		// A null or empty result list is treated as no match and shows the error dialog.
		results = mIndexKeyWordSearchTask.getDbWordList();

		if ( results != null && !results.isEmpty() ) {
			setParcelable(results);
		} else {

			/**
			 * キーワードにマッチするものが見つからなかった場合のエラー処理
			 */
			showErrorDialog( R.string.map_keyword_miss );

		}
	}

	@Override
	public void onTaskCancelled() {}


	/**
	 * Shows a dialog that cannot be cancelled, whose OK button only closes it.
	 */
	private void showErrorDialog(int errorMessage) {
		AlertDialog.Builder alearDialogBuilder = new AlertDialog.Builder( getActivity() );
		alearDialogBuilder.setMessage(errorMessage).setCancelable(false);
        alearDialogBuilder.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		dialog.cancel();
            }
        });

        AlertDialog alertDialog = alearDialogBuilder.create();
        alertDialog.show();
	}

	/**
	 * Copies each db_word into an IndexSearchResult so that the hits can travel in the Bundle as a
	 * parcelable list under "dbwordresult". It then replaces the content frame with the results
	 * screen and puts the change on the back stack.
	 */
	private void setParcelable(List<YubiDbContentManager.db_word> results) {

		ArrayList<IndexSearchResult> mIndexSearchResults = new ArrayList<IndexSearchResult>();

		for(YubiDbContentManager.db_word dbWord : results) {

			IndexSearchResult mIndexSearchResult = new IndexSearchResult(dbWord.page, dbWord.sound, dbWord.japanese, dbWord.alien, dbWord.ruby, dbWord.kana);

			mIndexSearchResults.add(mIndexSearchResult);
		}

		Fragment fragment = new IndexSearchListDetailFragment();
		Bundle bundle = new Bundle();

		bundle.putParcelableArrayList("dbwordresult", mIndexSearchResults);
		bundle.putInt("content_book_id", mCbInfo.id);
		fragment.setArguments(bundle);

		// 画面を遷移します。
	    FragmentManager fragmentManager = getFragmentManager();
	    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

	    // スタックに追加（Back押下で元の画面に戻せるように）
	    fragmentTransaction.replace(R.id.content_frame, fragment);
	    fragmentTransaction.addToBackStack(null);
	    fragmentTransaction.commit();
	}

	/**
	 * Always builds a new ContentsViewFragment with an empty "sound" argument, instead of
	 * returning to an earlier instance.
	 */
	@Override
	public void actionMenuIndexListReturn() {
		// 写真集コンテンツへ返還

		// メニュー遷移は常に新規に画面を構築
		Fragment fragment = new ContentsViewFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("content_book_id", contentBookId);
		bundle.putString("sound", "");
		fragment.setArguments(bundle);

		// 画面を遷移します。
	    FragmentManager fragmentManager = getFragmentManager();
	    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

	    // スタックにコンテンツビューが有る場合には一度破棄します。
    	if (getFragmentManager().getBackStackEntryCount() > 0) {
    		// Pops back to the first back-stack entry, including that entry, so the new contents
    		// view is not stacked above the index screens; the replace below is not added to the
    		// back stack.
    		getFragmentManager().popBackStack(getFragmentManager().getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}

    	fragmentTransaction.replace(R.id.content_frame, fragment);
    	fragmentTransaction.commit();
	}

    /**
     * Returns true when at least one activity matching the default category can handle the action.
     */
    private static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * ( Override ) MainActivity で呼ばれる Back ボタン押下時の処理.
     *
     * @see com.melraro.android.syrefen.lib.BackPressedListener#onBackPressed()
     */
    @Override
    public boolean onBackPressed() {
    	// Back does exactly what the return menu item does.
    	actionMenuIndexListReturn();
    	return true;

    }

}
