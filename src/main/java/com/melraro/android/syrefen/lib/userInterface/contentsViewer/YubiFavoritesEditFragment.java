/*
 * Shows the favorite words of one content book as an editable list, where a row can be deleted
 * from the list and the database or opened to jump to its page. onActivityCreated reads the
 * favorites for the book named by "content_book_id", fetches their words by sound and fills the
 * adapter. onItemClick stores the tapped position in select_pos, and the delete dialog's confirm
 * handler reads it later. Leaving to a page pops this screen and the favorites list beneath it,
 * while the return menu action pops only this screen.
 */
package com.melraro.android.syrefen.lib.userInterface.contentsViewer;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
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
import com.melraro.android.syrefen.lib.database.YubiDbManager;
import com.melraro.android.syrefen.lib.database.YubiDbOpenHelper;
import com.melraro.android.syrefen.lib.datamodel.ContentWordListAdapter;
import com.melraro.android.syrefen.lib.datamodel.ContentWordListData;
import com.melraro.android.syrefen.lib.datamodel.ContentWordListDatas;
import com.melraro.android.syrefen.lib.userInterface.IMainActivity;
import com.melraro.android.syrefen.lib.userInterface.actionMenu.actionMenuFavoritesListenerInterface;

import java.util.ArrayList;
import java.util.List;

public class YubiFavoritesEditFragment extends Fragment implements AdapterView.OnItemClickListener, actionMenuFavoritesListenerInterface {
    private ContentWordListDatas mListdatas_fl = null;
    private ContentWordListAdapter pfadapter;
    /**
     * Loaded in onActivityCreated. Its id keys the favorites read and the delete, and its lang and
     * content_key open the word database.
     */
    private YubiDbOpenHelper.db_content_book cb_info = null;
    /**
     * Position of the last tapped row. It must outlive onItemClick because the confirm button
     * fires afterwards.
     */
    private int select_pos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_favorites_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires the int argument "content_book_id"; reading it fails if no arguments were set.
        cb_info = ContentBook.getContent(getActivity(), getArguments().getInt("content_book_id"));

        List<YubiDbOpenHelper.db_content_favorites> favoritesList = null;
        String[] soundArray;

        YubiDbManager yubiDb = null;

        //１．お気に入りリストを取得(コンテンツブックのIDをもとにとってくる)
        try {
            yubiDb = new YubiDbManager(getActivity());
            favoritesList = yubiDb.getContentFavoritesListByContentBook(cb_info.id);
        } finally {
            yubiDb.close();
        }

        //配列にお気に入り件数分の領域を確保する
        soundArray = new String[favoritesList.size()];
        //お気に入りリストからサウンド情報をピックアップし、soundArrayに保存する
        for(int i = 0; i < favoritesList.size(); i++){
            // Each slot holds one favorite's sound, in favorites order; an empty favorites list
            // gives a zero-length array.
            soundArray[i] = favoritesList.get(i).sound;
        }

        //DBからお気に入り情報を取得する
        List<YubiDbContentManager.db_word> wordList = null;

        try {
            // Word records for all favorite sounds come back in one call and are matched to the
            // favorites by sound below.
            wordList = new YubiDbContentManager(cb_info.lang, cb_info.content_key).getWordArrayListByArraySound(soundArray);
        } finally {
            yubiDb.close();
        }

        //１件以上お気に入りがあれば表示
        if(favoritesList.size() > 0){

            // The holder is reused and cleared on each pass, so rows are not duplicated if this
            // method runs again.
            if (mListdatas_fl == null) {
                mListdatas_fl = new ContentWordListDatas(new ArrayList<ContentWordListData>());
            }

            mListdatas_fl.getList().clear();

            //リストに登録
            for(int i = 0; i < favoritesList.size(); i++){
                // Keeps the favorites order: for each favorite, every word with an equal sound is
                // added. With favorites [c, a] and words [a, c], the rows are c, then a. A
                // favorite with no word is left out.
                for(int v = 0; v < wordList.size(); v++){
                    if(favoritesList.get(i).sound.equals(wordList.get(v).sound)){
                        // The last argument is 2, the same value the history edit screen passes.
                        mListdatas_fl.getList().add(new ContentWordListData(
                                wordList.get(v).sound,
                                wordList.get(v).japanese,
                                wordList.get(v).alien,
                                wordList.get(v).ruby,
                                wordList.get(v).page,
                                2
                        ));
                    }
                }
            }

            // Built only when at least one favorite exists. Otherwise pfadapter stays null and
            // rows cannot be clicked.
            pfadapter = new ContentWordListAdapter(getActivity(), 0, mListdatas_fl.getList());

            ListView listview = (ListView) getView().findViewById(R.id.fragment_favorites_list_listview);
            listview.setAdapter(pfadapter);
            listview.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        ContentWordListData item;

        select_pos = pos;

        //選択された部品を取得
        item = pfadapter.getItem(select_pos);

        // imagePreview is ignored, imageDelete opens the confirmation, and any other part of the
        // row opens its page.
        int contorl = view.getId();
        if (contorl != R.id.imagePreview) {
            if (contorl == R.id.imageDelete) {
                showDeleteDialog();
            } else {
                //コンテンツに返す
                ((IMainActivity)getActivity()).setContentSelectPage(item.getPage());
                //１つ前のFragmentに戻る
                FragmentManager fm = getFragmentManager();
                // The first pop leaves this edit screen and the second leaves the favorites list
                // beneath it, so the page set above is shown.
                fm.popBackStack();
                //お気に入りリストを抜ける
                fm.popBackStack();
            }
        }
    }

    /**
     * Left empty; onResume offers only the return entry.
     */
    @Override
    public void actionMenuFavoritesEdit() {

    }

    @Override
    public void actionMenuFavoritesReturn() {
        //１つ前のFragmentに戻る
        FragmentManager fm = getFragmentManager();
        // Pops only this screen, returning to the favorites list.
        fm.popBackStack();

    }

    /**
     * お気に入りから削除する
     */
    public void showDeleteDialog(){
        // The dialog cannot be cancelled, and only the positive button deletes the row at
        // select_pos.
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // アラートダイアログのタイトルを設定します
        alertDialogBuilder.setTitle(R.string.alert_dialog_title_content_favorites_delete);
        // アラートダイアログのメッセージを設定します
        alertDialogBuilder.setMessage(R.string.alert_dialog_message_content_favorites_delete);
        // アラートダイアログのPositiveボタンがクリックされた時に呼び出されるコールバックリスナーを登録します
        alertDialogBuilder.setPositiveButton(R.string.alert_dialog_button2_content_favorites_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ContentWordListData item;

                //選択された部品を取得
                item = pfadapter.getItem(select_pos);
                //リストから削除
                pfadapter.remove(item);
                //DBから削除
                deleteFavoritesList(item.getSound());
            }
        });
        // アラートダイアログのNeutralボタンがクリックされた時に呼び出されるコールバックリスナーを登録します（今回は何もしない）
        alertDialogBuilder.setNeutralButton(R.string.alert_dialog_button1_content_favorites_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // アラートダイアログのキャンセルが可能かどうかを設定します
        alertDialogBuilder.setCancelable(false);
        // The neutral button only cancels the dialog, which leaves the list and the database as
        // they were.
        AlertDialog alertDialog = alertDialogBuilder.create();

        // アラートダイアログを表示します
        alertDialog.show();
    }


    /**
     * DBから削除
     * @param msound
     */
    private final void deleteFavoritesList(String msound){
        YubiDbManager yubiDb = null;

        try {
            yubiDb = new YubiDbManager(getActivity());

            // Removes the favorite that matches this book id and sound. The manager is closed in
            // finally even if the delete throws.
            yubiDb.setDeleteContentFavoritesList(cb_info.id, msound);

        } finally {
            yubiDb.close();
        }
    }



    @Override
    public void onResume() {
        super.onResume();
        // Only the return entry is shown while editing.
        String[] item_list = {"menu_favorites_list_return"};

        ((IMainActivity)getActivity()).setActionbarMenuItems(item_list);//表示するメニューを指定する

        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.show();
        // Uses content_footer_menu03 as the title, where both history screens use
        // content_footer_menu04.
        getActivity().setTitle(R.string.content_footer_menu03);//ActionBarタイトル設定
        ((IMainActivity)getActivity()).setDrawerLockModeForFragment(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);//ドロワーのスワイプなどによる出現をロックする
    }
}
