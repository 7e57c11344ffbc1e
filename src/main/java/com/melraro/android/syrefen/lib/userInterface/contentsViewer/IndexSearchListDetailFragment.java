/*
 * Lists the keyword-search hits passed in as parcelable IndexSearchResult objects. When the
 * content has a page map, only hits on pages in that map are kept. onActivityCreated reads the
 * arguments, loads the book, its list of missing pages and its page map, fills mDetailDatas, and
 * binds an IndexListDetailAdapter. If no adapter exists or the adapter is empty, onResume shows an
 * error dialog whose OK button pops back to the search screen. Tapping the preview image plays
 * that entry's sound; tapping anywhere else in the row saves the page and sound and opens
 * ContentsViewFragment.
 */
package com.melraro.android.syrefen.lib.userInterface.contentsViewer;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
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

public class IndexSearchListDetailFragment extends Fragment implements AdapterView.OnItemClickListener  ,actionMenuFavoritesListenerInterface, actionMenuIndexListListenerInterface{
	
	ArrayList<IndexSearchResult> mIndexSearchResults;
	
	/**
	 * リスト用アダプター
	 */
	private IndexListDetailAdapter mAdapter;
    /**
     * リストに表示するデータ.
     */
	private IndexListDetailDatas mDetailDatas = null;
	 
	/**
	 * The list of missing pages for this content; it is handed to getPageMapList.
	 */
	private List<Integer> not_exist_page_no_list;
    /**
     * Page numbers stored as string keys; the database result replaces this initial empty map.
     */
    private Map<String, String> real_page_map_list = new HashMap<String, String>();
    
	/**
	 * コンテントブック
	 */
	protected YubiDbOpenHelper.db_content_book mCbInfo;
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Reads the list that IndexSearchFragment.setParcelable stored under "dbwordresult".
        mIndexSearchResults = getArguments().getParcelableArrayList("dbwordresult");
        
        int contentBookId = getArguments().getInt("content_book_id");
		
		// コンテントブックIDからコンテントブック情報を取得
		mCbInfo = ContentBook.getContent(getActivity(), contentBookId);
		
		not_exist_page_no_list = 
				ContentBook.getNotExistPageNoList(mCbInfo.lang, mCbInfo.content_key);    
		
		// 展開可能な真のページリストを生成します。
		YubiDbContentManager yubiContentDb = null;
		
		try {
		
			yubiContentDb = new YubiDbContentManager(mCbInfo.lang, mCbInfo.content_key);
			real_page_map_list = yubiContentDb.getPageMapList(not_exist_page_no_list);
		
		} finally {
		
			yubiContentDb.close();
		
		}
		
		// With no results, no adapter is created; mAdapter stays null and onResume shows the error
		// dialog.
		if( mIndexSearchResults.size() > 0 ) {
			
			if (mDetailDatas == null) {
				mDetailDatas = new IndexListDetailDatas(new ArrayList<IndexListDetailData>());
            }
			
			// 仮に前回分が残っていたらクリア
			mDetailDatas.getList().clear();
			
			for(IndexSearchResult row : mIndexSearchResults) {

				// An empty page map keeps every hit. Otherwise a hit is kept once for each map key
				// that equals its page. Example: a hit on page 12 with keys "10" and "12" adds one
				// row, while a hit on page 15 is dropped.
				if( real_page_map_list.size() > 0) {
				
					for(Map.Entry<String, String> e : real_page_map_list.entrySet() ) {
						
						// Each key is parsed as an int, and the whole map is scanned for every
						// hit.
						if(Integer.parseInt(e.getKey()) == row.getPage()) {
							mDetailDatas.getList().add(new IndexListDetailData(row.getPage(), row.getSound(), row.getJapanese(), row.getAlien(), row.getRuby(), row.getKana()));							
						}
						
					}
					
				}else{
					
					mDetailDatas.getList().add(new IndexListDetailData(row.getPage(), row.getSound(), row.getJapanese(), row.getAlien(), row.getRuby(), row.getKana()));
					
				}
				
			}

			// アダプター生成
	        mAdapter = new IndexListDetailAdapter(getActivity(), 0, mDetailDatas.getList());

	        // リスト生成
	        ListView listview = (ListView) getActivity().findViewById(R.id.fragment_index_list_listview);
	        listview.setAdapter(mAdapter);

			// クリックリスナーの登録
	        listview.setOnItemClickListener(this);
			
		}	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_index_list_detail, container, false);
	}
	
	@Override
    public void onResume() {
        super.onResume();
        
        // This covers both an empty result list and the case where the page filter removed every
        // hit.
        if (mAdapter == null || mAdapter.isEmpty()) {
        	
	        /**
	    	 * キーワードにマッチするものが見つからなかった場合のエラー処理
	    	 */
			showErrorDialog( R.string.map_keyword_miss );
        }

	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		IndexListDetailData item = mAdapter.getItem(position);

		/**
		 * 音声クリックでの再生と、行クリックでのコンテンツ画面遷移を区別した
		 */
		int viewId = view.getId();
		// The id of the clicked view decides whether the click plays a sound or navigates.
		if(viewId == R.id.imagePreview){
			// The sound file name is the entry's sound id with ".dat" appended; playback errors
			// are ignored.
			YubiMediaPlayer.play(mCbInfo.lang, mCbInfo.content_key, item.getSound() + ".dat",
					new YubiMediaPlayer.YubiMediaPlayerCallbascks(){
						public void onError() {
							
						}
					}
					);
		} else {
			((IMainActivity) getActivity()).setContentSelectPage(item.getPage());
			// The selected page is passed to the activity before the contents view is created.
			moveFragment( item.getSound() );
		}

	}

	/**
	 * コンテンツ画面へ遷移します。
	 * @param sound 音声ＩＤ
	 */
	private void moveFragment(String sound) {

		// 押下した項目の音声ＩＤを保存しておく
    	AppPreferences.putString(getActivity(), "sound", sound);

    	Fragment fragment = new ContentsViewFragment();
    	Bundle bundle = new Bundle();
    	bundle.putInt("content_book_id", mCbInfo.id);

    	fragment.setArguments(bundle);

    	// 画面を遷移します。
    	FragmentManager fragmentManager = getFragmentManager();
    	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

    	// スタックの0番目以降を一度破棄します
    	getFragmentManager().popBackStack( getFragmentManager().getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);

    	// スタックには積まない
    	fragmentTransaction.replace(R.id.content_frame, fragment);
    	// Together with the pop just above, this leaves the contents view as the only screen with
    	// no back-stack entries beneath it.
    	fragmentTransaction.commit();

	}
	
	/**
	 * 展開後のエラーダイアログ
	 * @param errorMessage 表示するメッセージのリソースID
	 */
	private void showErrorDialog(int errorMessage) {
		AlertDialog.Builder alearDialogBuilder = new AlertDialog.Builder( getActivity() );
		alearDialogBuilder.setMessage(errorMessage).setCancelable(false);
        alearDialogBuilder.setNegativeButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// OK calls the return handler, which pops this screen and leaves the user on the
				// search screen.
				actionMenuIndexListReturn();
        		dialog.cancel();
            }
        });

        AlertDialog alertDialog = alearDialogBuilder.create();
        alertDialog.show();

	}
	
	@Override
	public void actionMenuFavoritesReturn() {
	}

	@Override
	public void actionMenuFavoritesEdit() {
	}

	@Override
	public void actionMenuIndexListReturn() {
		FragmentManager fm = getFragmentManager();
		// Pops the top entry, which IndexSearchFragment.setParcelable added, and so returns to the
		// search screen.
		fm.popBackStack();
	}

}
