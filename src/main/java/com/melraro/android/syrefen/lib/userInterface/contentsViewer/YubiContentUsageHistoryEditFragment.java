/*
 * Shows the usage history of one content book as an editable word list, where a row can be deleted
 * from both the list and the database or opened to jump to its page. onActivityCreated loads the
 * book named by the "content_book_id" argument, reads its history rows, fetches the matching words
 * by sound and fills the adapter. onItemClick stores the tapped position in select_pos, and the
 * delete dialog's confirm handler reads it later to pick the same row. Leaving to a page pops two
 * back-stack entries, while the return menu action pops one.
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

/**
 * Serves as the row click listener and as the action-menu listener; the edit action is empty here
 * because onResume does not offer the edit entry.
 */
public class YubiContentUsageHistoryEditFragment extends Fragment implements AdapterView.OnItemClickListener, actionMenuFavoritesListenerInterface {
    private ContentWordListDatas mListdatas_fl = null;
    private ContentWordListAdapter pfadapter;
    /**
     * Loaded in onActivityCreated. Its id keys the history read and the delete, and its lang and
     * content_key open the word database.
     */
    private YubiDbOpenHelper.db_content_book cb_info = null;
    /**
     * Adapter position of the last tapped row. It is kept here because the dialog's confirm
     * handler runs after onItemClick has returned and must remove that same row.
     */
    private int select_pos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_content_usage_history_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires the "content_book_id" int argument, which the history list puts in the bundle
        // before pushing this screen.
        cb_info = ContentBook.getContent(getActivity(), getArguments().getInt("content_book_id"));

        List<YubiDbOpenHelper.db_content_usage_history> ContentUsageHistory = null;
        String[] soundArray;

        YubiDbManager yubiDb = null;

        try {
            yubiDb = new YubiDbManager(getActivity());
            ContentUsageHistory = yubiDb.getContentUsageHistoryList(cb_info.id);
        } finally {
            yubiDb.close();
        }

        //配列に履歴件数分の領域を確保する
        soundArray = new String[ContentUsageHistory.size()];
        //履歴リストからサウンド情報をピックアップし、soundArrayに保存する
        for(int i = 0; i < ContentUsageHistory.size(); i++){
            soundArray[i] = ContentUsageHistory.get(i).sound;
        }

        //コンテンツDBから単語情報を取得する
        List<YubiDbContentManager.db_word> wordList = null;

        try {
            // Fetches the word records for all history sounds in one call. The nested loop below
            // matches records by sound, so the order this call returns them in does not matter.
            wordList = new YubiDbContentManager(cb_info.lang, cb_info.content_key).getWordArrayListByArraySound(soundArray);
        } finally {
            yubiDb.close();
        }

        //１件以上履歴があれば表示
        if(ContentUsageHistory.size() > 0){

            // The holder is created once and cleared on every pass, so running onActivityCreated
            // again does not duplicate rows.
            if (mListdatas_fl == null) {
                mListdatas_fl = new ContentWordListDatas(new ArrayList<ContentWordListData>());
            }

            mListdatas_fl.getList().clear();

            //リストに登録
            for(int i = 0; i < ContentUsageHistory.size(); i++){
                // Walks the history in its own order and appends every word with the same sound. A
                // history sound with no word is skipped, and a sound that matches two words gives
                // two rows. For example, history [b, a] with words [a, b] yields row b, then row
                // a.
                for(int v = 0; v < wordList.size(); v++){
                    if(ContentUsageHistory.get(i).sound.equals(wordList.get(v).sound)){
                        // The last argument is 2 here, where the read-only history list passes 1.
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


            // Reached only when the history has at least one row. With no history, neither the
            // adapter nor the click listener is set, and pfadapter stays null.
            pfadapter = new ContentWordListAdapter(getActivity(), 0, mListdatas_fl.getList());

            // Found in this fragment's own layout: the list screen it replaces holds a list with the
            // same id and may still be attached.
            ListView listview = (ListView) getView().findViewById(R.id.fragment_content_usage_history_list_listview);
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

        // Branches on the id of the clicked view. imagePreview does nothing on this screen,
        // imageDelete asks for confirmation, and any other view opens the item's page.
        int control = view.getId();
        if (control != R.id.imagePreview) {
            if (control == R.id.imageDelete) {
                showDeleteDialog();
            } else {
                //コンテンツに返す
                ((IMainActivity)getActivity()).setContentSelectPage(item.getPage());

                //１つ前のFragmentに戻る
                FragmentManager fm = getFragmentManager();
                // The first pop removes this edit screen and the second removes the history list
                // beneath it, so the page set just above is shown from the screen that opened the
                // list.
                fm.popBackStack();
                //履歴リストを抜ける
                fm.popBackStack();
            }
        }
    }

    /**
     * Left empty; the edit entry is not among the items set in onResume.
     */
    @Override
    public void actionMenuFavoritesEdit() {

    }

    @Override
    public void actionMenuFavoritesReturn() {
        //１つ前のFragmentに戻る
        FragmentManager fm = getFragmentManager();
        // A single pop removes only this edit screen and returns to the history list.
        fm.popBackStack();

    }

    /**
     * 履歴から削除する
     */
    public void showDeleteDialog(){
        // The dialog cannot be cancelled. Only the positive button deletes, and it acts on the row
        // at select_pos.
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
                deleteContentUsageHistoryList(item.getSound());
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
        // The neutral button only cancels, which leaves both the list and the database unchanged.
        AlertDialog alertDialog = alertDialogBuilder.create();

        // アラートダイアログを表示します
        alertDialog.show();
    }


    /**
     * DBから削除
     * @param msound
     */
    private final void deleteContentUsageHistoryList(String msound){
        YubiDbManager yubiDb = null;

        try {
            yubiDb = new YubiDbManager(getActivity());

            // Deletes the history row that matches this book id and sound. The finally block
            // closes the manager whether or not the delete succeeds.
            yubiDb.setDeleteContentUsageHistoryList(cb_info.id, msound);

        } finally {
            yubiDb.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Offers only the return entry; the history list shows edit as well.
        String[] item_list = {"menu_favorites_list_return"};

        ((IMainActivity)getActivity()).setActionbarMenuItems(item_list);//表示するメニューを指定する

        ActionBar actionBar = getActivity().getActionBar();
        // On this screen home is neither shown as up nor clickable, and the line below locks the
        // drawer closed.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.show();
        getActivity().setTitle(R.string.content_footer_menu04);//ActionBarタイトル設定
        ((IMainActivity)getActivity()).setDrawerLockModeForFragment(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);//ドロワーのスワイプなどによる出現をロックする
    }
}
