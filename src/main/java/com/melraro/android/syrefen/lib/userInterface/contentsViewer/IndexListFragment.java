/*
 * Lists the kana headings of a content book's index and opens the detail screen for the tapped
 * heading. onActivityCreated reads the content book id from the arguments, and setList loads the
 * index rows, shows one kana per row and keeps the rows in mIndexList in adapter order. A tap
 * passes the row's idx and kana, together with the book id, to IndexListDetailFragment. That
 * screen is added to the back stack so its return button comes back here.
 */
package com.melraro.android.syrefen.lib.userInterface.contentsViewer;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melraro.android.syrefen.lib.R;
import com.melraro.android.syrefen.lib.database.ContentBook;
import com.melraro.android.syrefen.lib.database.YubiDbContentManager;
import com.melraro.android.syrefen.lib.database.YubiDbOpenHelper;
import com.melraro.android.syrefen.lib.userInterface.IMainActivity;
import com.melraro.android.syrefen.lib.userInterface.actionMenu.actionMenuIndexListListenerInterface;

import java.util.ArrayList;
import java.util.List;

/**
 *  索引一覧のフラグメント画面
 */
public class IndexListFragment extends ListFragment implements actionMenuIndexListListenerInterface {

	/**
	 * Kept after setList so that a click position can be mapped back to the row's idx and kana.
	 */
	private List<YubiDbContentManager.db_japanese> mIndexList;
	private YubiDbOpenHelper.db_content_book mCbInfo;
	
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 自身に必要なデータを引数から取得
	    mCbInfo = ContentBook.getContent(getActivity(), getArguments().getInt("content_book_id"));

        setList();
    }
    
    /**
     * Frgment が再開状態になるときに呼び出される
     */
    @Override
    public void onResume() {
        // Also runs on return from the detail screen, setting back the plain title that the detail
        // screen had extended with its kana.
        super.onResume();
        
        // アクションバーの表示設定
		String[] item_list = {"menu_index_list_return"};
	    ((IMainActivity) getActivity()).setActionbarMenuItems(item_list);
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.show();
		// フラグメント毎のタイトル設定
		getActivity().setTitle(R.string.content_footer_menu02);
		
		// ドロワー無効化設定(1: LOCK_MODE_LOCKED_CLOSED)
		((IMainActivity) getActivity()).setDrawerLockModeForFragment(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

    }
    
    /**
     * 索引一覧をリストに表示する
     */
    private void setList(){
		YubiDbContentManager yubiDb = null;
    	
        try{
        	yubiDb = new YubiDbContentManager(mCbInfo.lang, mCbInfo.content_key);
            mIndexList = yubiDb.getIndexList();
        }finally{
        	// Closed in finally, so the database is released even when the query throws.
        	yubiDb.close();
        }

        List<String> dispList = new ArrayList<String>(); 

        for(YubiDbContentManager.db_japanese row : mIndexList){
        	dispList.add(row.kana);
        }

        // One string per row in the same order keeps list positions equal to mIndexList indexes.
        String[] dispStrList = dispList.toArray(new String[0]);
        ArrayAdapter<String> adapter =
            new ArrayAdapter<String>(
                getActivity(),
                android.R.layout.simple_list_item_1,
                dispStrList
            );
 
        setListAdapter(adapter);

        // リスト全体の取得
        ListView list = getListView();
        // リストビューに設定
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// リスト内の要素を選択した際に動作させる処理
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				//選択したidxとかなを次のフラグメントに渡す
	    		showIndexListDetailFragment(mIndexList.get(position).idx,mIndexList.get(position).kana);
			}
		});
    }
    
    /**
     * 索引詳細一覧のフラグメントを開く
     */
    private void showIndexListDetailFragment(int idx, String kana) {
		
		// フラグメントを生成
		Fragment fragment = new IndexListDetailFragment();
		
		//コンテンツブックＩＤ,idx,かなを次のフラグメントに渡す
		Bundle bundle = new Bundle();
		bundle.putInt("content_book_id", mCbInfo.id);
		bundle.putInt("idx", idx);
		bundle.putString("kana", kana);
		fragment.setArguments(bundle);
		
		FragmentManager fragmentManager = getFragmentManager();
		// コントローラ
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// Replaces whatever fills content_frame. addToBackStack(null) records an unnamed entry,
		// which the detail screen later pops to come back here.
		fragmentTransaction.replace(R.id.content_frame, fragment);
        // 前のフラグメントをバックスタックに加える
		fragmentTransaction.addToBackStack(null);
		// 設定を反映
		fragmentTransaction.commit();
    	
	}
    
 	//actionBarの「インデックス一覧へ戻る」ボタンが押された時
	public void actionMenuIndexListReturn() {
		FragmentManager fm = getFragmentManager();
		// Pops the top back stack entry, leaving this screen for whatever that entry replaced.
		fm.popBackStack();
	}
    
    
}
