/*
 * Shows the favourite words of one content book as a list. onActivityCreated reads the book from
 * the "content_book_id" argument, loads that book's favourite rows from the app database, and then
 * looks up the full word records by their sound keys in the content database. It builds the list
 * rows in favourites order. A tap on a row plays audio, shows a toast, or jumps to the word's page
 * and pops this fragment. The action menu callbacks either push the edit fragment or pop back, and
 * onResume resets the menu, the title and the drawer lock each time the fragment is shown.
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
import android.widget.Toast;

import com.melraro.android.syrefen.lib.R;
import com.melraro.android.syrefen.lib.database.ContentBook;
import com.melraro.android.syrefen.lib.database.YubiDbContentManager;
import com.melraro.android.syrefen.lib.database.YubiDbManager;
import com.melraro.android.syrefen.lib.database.YubiDbOpenHelper;
import com.melraro.android.syrefen.lib.datamodel.ContentWordListAdapter;
import com.melraro.android.syrefen.lib.datamodel.ContentWordListData;
import com.melraro.android.syrefen.lib.datamodel.ContentWordListDatas;
import com.melraro.android.syrefen.lib.multimedia.YubiMediaPlayer;
import com.melraro.android.syrefen.lib.userInterface.IMainActivity;
import com.melraro.android.syrefen.lib.userInterface.actionMenu.actionMenuFavoritesListenerInterface;

import java.util.ArrayList;
import java.util.List;

public class YubiFavoritesListFragment extends Fragment
	implements AdapterView.OnItemClickListener, actionMenuFavoritesListenerInterface {

	/**
	 * Set in onActivityCreated and then read by the click handler and the edit menu, so those
	 * depend on onActivityCreated having run first.
	 */
	private YubiDbOpenHelper.db_content_book mCbInfo;
	/**
	 * Reused across loads, so it is created only once and is cleared before each refill.
	 */
	private ContentWordListDatas mListdatas_fl = null;
	private ContentWordListAdapter pfadapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_favorites_list, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// コンテンツブック情報の取得
		mCbInfo = ContentBook.getContent(this.getActivity(), getArguments().getInt("content_book_id"));
		String[] item_list = {"menu_favorites_list_edit"};
		((IMainActivity)getActivity()).setActionbarMenuItems(item_list);
		// Actionbarの設定
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setTitle(R.string.bookshelf_tab_menu_favorites);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.show();
		// The favourites are read and that database is closed before the content database is
		// opened.
		YubiDbManager db = null;
		List<YubiDbOpenHelper.db_content_favorites> list = null;
		try{
			db = new YubiDbManager(getActivity());
			list = db.getContentFavoritesListByContentBook(mCbInfo.id);
		}finally{
			db.close();
		}
		List<YubiDbContentManager.db_word> word_list = null;
		// One sound key per favourite, in the same order, which is passed as the lookup keys for
		// the word query.
		String[] sound_array = new String[list.size()];
		for(int i = 0; i < list.size(); i++){
			sound_array[i] = list.get(i).sound;
		}
		YubiDbContentManager db_content = null;
		try{
			// お気に入り単語を取得
			db_content = new YubiDbContentManager(mCbInfo.lang, mCbInfo.content_key);
			word_list = db_content.getWordArrayListByArraySound(sound_array);

		}finally{
			// お気に入り済み単語リストのクローズ
			if (db_content != null) {
				db_content.close();
			}
		}
		if(list.size()>0){
			if(mListdatas_fl == null){
				mListdatas_fl = new ContentWordListDatas(new ArrayList<ContentWordListData>());
			}
			// Clearing first means that a later load replaces the rows instead of adding to the
			// rows from an earlier load.
			mListdatas_fl.getList().clear();
			// データがあるときのみ動く

			for(int i = 0; i < list.size(); i++){
				for(int v=0; v < word_list.size(); v++){
					if(list.get(i).sound.equals(word_list.get(v).sound)){
						mListdatas_fl.getList().add(
							new ContentWordListData(
								word_list.get(v).sound,
								word_list.get(v).japanese,
								word_list.get(v).alien,
								word_list.get(v).ruby,
								word_list.get(v).page,
								1
							)
						);
					}
				}
			}

			// アダプターに適用
			pfadapter  = new ContentWordListAdapter(
				getActivity(),
				0,
				mListdatas_fl.getList());

			// The list view only gets an adapter and a click listener when there is at least one
			// favourite.
			ListView listview =(ListView)getView().findViewById(R.id.fragment_favorites_list_listview);
			listview.setAdapter(pfadapter);
			listview.setOnItemClickListener(this);
		}
	 }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long rowId){
		// 選択アイテムの取得
		ContentWordListData item = pfadapter.getItem(pos);
		// The id of the tapped view picks the action: the play image, the delete image, or the row
		// itself.
		int control = view.getId();
		// The audio file name is the sound key plus ".dat", so the sound "abc" plays "abc.dat"
		// from this book's language and content key.
		if(control == R.id.imagePreview){
			// 再生ボタン
			YubiMediaPlayer.play(
				mCbInfo.lang,
				mCbInfo.content_key,
				item.getSound() + ".dat",
				new YubiMediaPlayer.YubiMediaPlayerCallbascks() {
					@Override
					public void onError() {
					}
				});
		}else if(control == R.id.imageDelete){
			Toast.makeText(this.getActivity(), item.getSound(), Toast.LENGTH_SHORT).show();
		}else{
			// 選択された項目に移動
			((IMainActivity)getActivity()).setContentSelectPage(item.getPage());
			FragmentManager fm = getFragmentManager();
			fm.popBackStack();
		}
	}
	/**
	 * The dialog can't be cancelled, so the only way out is OK, which finishes the whole activity.
	 */
	public void showErrorDialog(){
		// エラーダイアログの表示
		new AlertDialog.Builder(getActivity())
			.setTitle(getResources().getText(R.string.main_dlg_title))
			.setMessage(getResources().getText(R.string.main_dlg_message))
			.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					getActivity().finish();
				}
			})
			.setCancelable(false)
			.show();
	}

	// 編集モードへの切り替え
	@Override
	public void actionMenuFavoritesEdit(){
		// フラグメントの設定
		Fragment fragment = new YubiFavoritesEditFragment();
		// コンテンツIDの設定
		Bundle bundle = new Bundle();
		// Uses the same argument key that this fragment reads, so the edit screen opens the same
		// book.
		bundle.putInt("content_book_id",mCbInfo.id);
		fragment.setArguments(bundle);
		// フラグメントの置き換え
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, fragment);
		// Adding to the back stack lets Back, or a pop from the edit screen, return to this list.
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();

	}
	 	
	// コンテンツページのスタックに戻る
	@Override
	public void actionMenuFavoritesReturn(){
		FragmentManager fm = getFragmentManager();
		fm.popBackStack();
	}
	//// 再開時の処理
	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after onActivityCreated, so this menu, with the return item added,
		// replaces the one set there.
		String[] item_list = {"menu_favorites_list_return", 
				"menu_favorites_list_edit"};
		((IMainActivity)getActivity()).setActionbarMenuItems(item_list);
		// Actionbarの設定
		ActionBar actionBar = getActivity().getActionBar();
		// The up and home buttons are turned off here, which overrides the up setting made in
		// onActivityCreated.
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.show();
		// The activity title is set here, after the action bar title was set in onActivityCreated.
		getActivity().setTitle(R.string.content_footer_menu03);
		// メニューのロック
		((IMainActivity)getActivity()).setDrawerLockModeForFragment(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

}
