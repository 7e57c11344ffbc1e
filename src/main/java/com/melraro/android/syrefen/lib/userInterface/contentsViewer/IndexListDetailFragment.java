/*
 * Shows the words of one index entry and opens the content viewer for a tapped word. The arguments
 * carry the content book id, the entry's idx and its kana. onActivityCreated loads the entry's
 * words and the real page map from the content database and binds them to the list. onResume sets
 * the action bar and title, and when nothing was bound it shows a dialog whose OK pops back to the
 * index list. A tap on the preview image plays the word's sound; any other tap stores the page in
 * the host activity and replaces the screen with ContentsViewFragment.
 */
package com.melraro.android.syrefen.lib.userInterface.contentsViewer;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melraro.android.syrefen.lib.R;
import com.melraro.android.syrefen.lib.database.ContentBook;
import com.melraro.android.syrefen.lib.database.YubiDbContentManager;
import com.melraro.android.syrefen.lib.database.YubiDbOpenHelper;
import com.melraro.android.syrefen.lib.datamodel.IndexListDetailAdapter;
import com.melraro.android.syrefen.lib.datamodel.IndexListDetailData;
import com.melraro.android.syrefen.lib.datamodel.IndexListDetailDatas;
import com.melraro.android.syrefen.lib.multimedia.YubiMediaPlayer;
import com.melraro.android.syrefen.lib.settings.AppPreferences;
import com.melraro.android.syrefen.lib.userInterface.IMainActivity;
import com.melraro.android.syrefen.lib.userInterface.actionMenu.actionMenuFavoritesListenerInterface;
import com.melraro.android.syrefen.lib.userInterface.actionMenu.actionMenuIndexListListenerInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 索引詳細一覧のフラグメントクラス
 */
public class IndexListDetailFragment extends Fragment implements AdapterView.OnItemClickListener, actionMenuFavoritesListenerInterface, actionMenuIndexListListenerInterface{

	protected YubiDbOpenHelper.db_content_book mCbInfo;
    private IndexListDetailAdapter mAdapter;			// カスタムアダプタ
    private IndexListDetailDatas mListdatas = null; 	// リストビュー用データ(カスタムクラス)配列
    
    // 索引一覧表示フラグメントから受け取った索引番号・かな
    private int m_idx;
    private String m_kana;
    /**
     * Pages the content book lacks; both database queries receive this list so their pages are
     * left out.
     */
    private List<Integer> not_exist_page_no_list;
    /**
     * Starts empty and is replaced in onActivityCreated. Each key must parse with
     * Integer.parseInt, because rows are matched against it by page number.
     */
    private Map<String,String> real_page_map_list = new HashMap<String,String>();
    
    /**
     * （フラグメント）が最初に描画を行うメソッド
     * @return View レイアウトを返す
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 「fragment_index_list_detail.xml」を元にレイアウトして「Viewオブジェクト」を生成して返す
        return inflater.inflate(R.layout.fragment_index_list_detail, container, false);
    }
 
    /**
     * Activity の onCreate() メソッド完了時に呼び出される
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
         super.onActivityCreated(savedInstanceState);
 
         m_idx  = getArguments().getInt("idx");
         m_kana = getArguments().getString("kana");
         		
		// 情報データの取得
        this.mCbInfo = ContentBook.getContent(getActivity(), getArguments().getInt("content_book_id"));
        not_exist_page_no_list = ContentBook.getNotExistPageNoList(mCbInfo.lang, mCbInfo.content_key);
        
		YubiDbContentManager yubiDb = null;
		List<YubiDbContentManager.db_word> list;
		
        try {
            yubiDb = new YubiDbContentManager(mCbInfo.lang, mCbInfo.content_key);
            list = yubiDb.getIndexListDetail(m_idx, not_exist_page_no_list);
        } finally {
            yubiDb.close();
        }
		
        //実頁の情報データの取得
		YubiDbContentManager yubiContentDb = null;
		
        try {
        	yubiContentDb = new YubiDbContentManager(mCbInfo.lang, mCbInfo.content_key);
        	real_page_map_list = yubiContentDb.getPageMapList(not_exist_page_no_list);
        } finally {
        	yubiContentDb.close();
        }

		// With no rows, mAdapter stays null, and onResume reports that with a dialog.
		if(list.size() > 0){
	        if (mListdatas == null) mListdatas = new IndexListDetailDatas(new ArrayList<IndexListDetailData>());
	        mListdatas.getList().clear();

	        for(YubiDbContentManager.db_word row : list){
				// When a page map exists, a row is added once for each key equal to its page, so
				// rows whose page is missing from the map are dropped. For example, rows on pages
				// 3 and 5 with keys "3" and "4" keep only the page 3 row.
				if(real_page_map_list.size() > 0){
					//実頁が登録されている場合、
					//欠頁以外の表示データのみ追加する
			        for (Map.Entry<String, String> entry : real_page_map_list.entrySet()) {
			        	if(Integer.parseInt(entry.getKey()) == row.page){
					        mListdatas.getList().add(new IndexListDetailData(row.page,
							  				 row.sound,
							  				 row.japanese,
							  				 row.alien,
							  				 row.ruby,
							  				 row.kana));
			        	}
			        }
				}else{
					// 実頁が登録されていない場合、
					// そのまま表示
			        mListdatas.getList().add(new IndexListDetailData(row.page,
									 row.sound,
									 row.japanese,
									 row.alien,
									 row.ruby,
									 row.kana));
				}
	        }
	
	        // データをバインドするアダプタを生成
	        mAdapter = new IndexListDetailAdapter(getActivity(), 0, mListdatas.getList());
	        // リストビューにアダプタをセット
	        ListView listview = (ListView)getActivity().findViewById(R.id.fragment_index_list_listview);
	        // The list view is looked up through the activity, which works because
	        // onActivityCreated runs after onCreateView has inflated the layout.
	        listview.setAdapter(mAdapter);
	        listview.setOnItemClickListener(this);
        }
     }
  
    /**
     * Frgment が再開状態になるときに呼び出される
     */
    @Override
    public void onResume() {
        super.onResume();
        
        // アクションバーの表示設定
		String[] item_list = {"menu_index_list_return"};
	    ((IMainActivity) getActivity()).setActionbarMenuItems(item_list);
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.show();
		// フラグメント毎のタイトル設定
		String title_str = (String) getResources().getText(R.string.content_footer_menu02);
		// For example, kana "か" appends "(か)" to the title resource text.
		getActivity().setTitle(title_str + "(" + m_kana + ")");
		
		// ドロワーの無効化設定(1: LOCK_MODE_LOCKED_CLOSED)
		((IMainActivity) getActivity()).setDrawerLockModeForFragment(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			
		//リスト表示なし
		 if(mAdapter == null || mAdapter.isEmpty()){
			 // 検索語が含まれない場合、表示なしの警告メッセージを表示する
			showErrorDialog(R.string.map_keyword_miss);
		 }
    }
 
	/* (非 Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 * リストビューのセルがクリックされた時に呼び出される
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		
        // リストのpos番目が選択された
		IndexListDetailData item = mAdapter.getItem(pos);
        // 画像プレビューがクリックされた場合。例外的に処理
        if (view.getId() == R.id.imagePreview) {
    		// Taps on the preview image only play the word's sound file, named from the sound
    		// value plus ".dat", and do not navigate. Playback errors are ignored.
    		YubiMediaPlayer.play(mCbInfo.lang, mCbInfo.content_key, item.getSound() + ".dat", new YubiMediaPlayer.YubiMediaPlayerCallbascks() {
    			@Override
    			public void onError() {
    			}

    		});
            return;
        }

        // The host activity keeps the page; only the sound and the book id go into the next
        // fragment's arguments.
        int page = item.getPage();
        ((IMainActivity)getActivity()).setContentSelectPage(page);

		// フラグメント切り替え処理
		moveFragment(item.getSound());
	}
    
	//actionBarのお気に入り編集ボタンが押された時
	public void actionMenuFavoritesEdit() {
	}

	/**
	 * 強制終了メッセージを表示する
	 */
	public void showErrorDialog() {
		// The dialog cannot be cancelled, so OK, which finishes the whole activity, is the only
		// way out.
		new AlertDialog.Builder(getActivity())
			.setTitle(getResources().getText(R.string.main_dlg_title))
			.setMessage(getResources().getText(R.string.main_dlg_message))
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					getActivity().finish();
				}
			})
			.setCancelable(false)
			.show();
	}
    
	/**
	 * 強制リターンメッセージを表示する
	 * @param errorMessage 表示するメッセージのリソースID
	 */
	private void showErrorDialog(int errorMessage) {
		AlertDialog.Builder alearDialogBuilder = new AlertDialog.Builder(getActivity());
	    alearDialogBuilder.setMessage(errorMessage)
        .setCancelable(false);

	    // The dialog is non-cancelable, so it closes only through this button, which first pops
	    // this screen off the back stack.
	    alearDialogBuilder.setNegativeButton(R.string.dialog_ok,new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog,int which) {
	        	// 索引単語一覧画面に戻るを実行する
	        	actionMenuIndexListReturn();
	            dialog.cancel();
	        }
	    });

	    AlertDialog alertDialog = alearDialogBuilder.create();
	    alertDialog.show();
		
	}
	
	/**
	 * バックスタックからフラグメントを２つ削除する
	 */
	private void showSyrefenFragment() {
		// Both pops are queued, so together they undo the two most recent back stack entries.
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.popBackStack();
		fragmentManager.popBackStack();

	}
    
	/**
	 * フラグメントの切り替えを行う
	 */
	private void moveFragment(String sound) {
		//選択した音声をshared_preferenceに格納する。
		AppPreferences.putString(getActivity(), "sound", sound);

		// フラグメントを生成
		Fragment fragment = new ContentsViewFragment();
		
		//選択した音声をとコンテンツブックＩＤを次のフラグメントに渡す
		Bundle bundle = new Bundle();
		// The sound is passed both here and through AppPreferences under the key "sound".
		bundle.putInt("content_book_id", mCbInfo.id);
		bundle.putString("sound", sound);
		fragment.setArguments(bundle);
		
		FragmentManager fragmentManager = getFragmentManager();
		// コントローラ
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		//バックスタックの先頭のエントリまで削除する
		getFragmentManager().popBackStack(getFragmentManager().getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

		// popBackStack, called with the first entry's name and POP_BACK_STACK_INCLUSIVE, was
		// queued before this commit, so it runs first. getBackStackEntryAt(0) throws when the back
		// stack is empty. The new fragment is not added to the back stack.
		fragmentTransaction.replace(R.id.content_frame, fragment);
		// 設定を反映
		fragmentTransaction.commit();
		
	}
	
	//actionBarの「インデックス一覧へ戻る」ーボタンが押された時
	public void actionMenuIndexListReturn() {
		FragmentManager fm = getFragmentManager();
		// Pops the top entry, which the index list pushed when it opened this screen, so the index
		// list shows again.
		fm.popBackStack();
	}
	
	//actionBarのお気に入り一覧へ戻るボタンが押された時
	public void actionMenuFavoritesReturn() {
	}
	
}
