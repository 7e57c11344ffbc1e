/*
 * Shows the usage history of one content book as a read-only word list. onActivityCreated resolves
 * the book from the "content_book_id" argument, reads its history, fetches the matching words by
 * sound and builds the adapter. A tap plays the word's sound, toasts its sound name, or sets the
 * content page and pops back. The edit menu action pushes YubiContentUsageHistoryEditFragment with
 * the same book id onto the back stack, and that is why the edit screen pops twice when it jumps
 * to a page.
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

import com.melraro.android.syrefen.lib.MainActivity;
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

public class YubiContentUsageHistoryListFragment extends Fragment implements AdapterView.OnItemClickListener, actionMenuFavoritesListenerInterface {
    private ContentWordListDatas mListdatas_fl = null;
    private ContentWordListAdapter pfadapter;
    /**
     * Set in onActivityCreated and read later by sound playback and the edit action, so both rely
     * on onActivityCreated having run first.
     */
    protected YubiDbOpenHelper.db_content_book mCbInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_content_usage_history_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The argument must hold the int "content_book_id"; this book's id, lang and content_key
        // drive every read below.
        mCbInfo = ContentBook.getContent(getActivity(), getArguments().getInt("content_book_id"));

        List<YubiDbContentManager.db_word> wordList = null;
        List<YubiDbOpenHelper.db_content_usage_history> usageHistoryList = null;
        String[] soundArray;

        YubiDbManager yubiDb = null;

        try {
            yubiDb = new YubiDbManager(getActivity());
            usageHistoryList = yubiDb.getContentUsageHistoryList(mCbInfo.id);
        } finally {
            yubiDb.close();
        }

        //配列に履歴件数分の領域を確保する
        soundArray = new String[usageHistoryList.size()];
        //履歴リストからサウンド情報をピックアップし、soundArrayに保存する
        for(int i = 0; i < usageHistoryList.size(); i++){
            soundArray[i] = usageHistoryList.get(i).sound;
        }

        //コンテンツDBから単語情報を取得する
        try {
            // Fetches the word records for all history sounds in one call; they are matched back
            // to the history by sound below.
            wordList = new YubiDbContentManager(mCbInfo.lang, mCbInfo.content_key).getWordArrayListByArraySound(soundArray);
        } finally {
            yubiDb.close();
        }

        //１件以上履歴があれば表示
        if(usageHistoryList.size() > 0){

            if(mListdatas_fl == null){
                mListdatas_fl = new ContentWordListDatas(new ArrayList<ContentWordListData>());
            }

            mListdatas_fl.getList().clear();

            //リストに登録
            for(int i = 0; i < usageHistoryList.size(); i++){
                // Rows follow the history order. A history sound with no word record is dropped,
                // and a duplicate word for one sound adds an extra row.
                for(int v = 0; v < wordList.size(); v++){
                    if(usageHistoryList.get(i).sound.equals(wordList.get(v).sound)){
                        // The last argument is 1 here, where both edit screens pass 2.
                        mListdatas_fl.getList().add(new ContentWordListData(
                                wordList.get(v).sound,
                                wordList.get(v).japanese,
                                wordList.get(v).alien,
                                wordList.get(v).ruby,
                                wordList.get(v).page,
                                1
                        ));
                    }
                }
            }

            // Built only when the history is non-empty. Otherwise pfadapter stays null and no
            // click listener is attached.
            pfadapter = new ContentWordListAdapter(getActivity(), 0, mListdatas_fl.getList());

            ListView listview = (ListView) getView().findViewById(R.id.fragment_content_usage_history_list_listview);
            listview.setAdapter(pfadapter);
            listview.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        ContentWordListData item;

        //選択された部品を取得
        item = pfadapter.getItem(pos);

        // The file played is the item's sound plus ".dat", taken from this book's lang and
        // content_key. The empty onError callback ignores playback failures.
        if(view.getId() == R.id.imagePreview){
            YubiMediaPlayer.play(mCbInfo.lang, mCbInfo.content_key, item.getSound()+".dat", new YubiMediaPlayer.YubiMediaPlayerCallbascks() {
                @Override
                public void onError() {

                }
            });
        } else if(view.getId() == R.id.imageDelete){
            // The delete icon on this read-only list only toasts the sound name and changes
            // nothing.
            Toast.makeText(getActivity(), item.getSound(), Toast.LENGTH_SHORT).show();
        } else {
            //コンテンツに返す
            ((MainActivity)getActivity()).setContentSelectPage(item.getPage());

            //１つ前のFragmentに戻る
            FragmentManager fm = getFragmentManager();
            // One pop leaves this list and shows the screen beneath it with the page set above.
            fm.popBackStack();

        }
    }

    /**
     * The dialog cannot be cancelled, and its only button finishes the hosting activity.
     */
    public void showErrorDialog(){
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getText(R.string.main_dlg_title))
                .setMessage(getResources().getText(R.string.main_dlg_message))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        getActivity().finish();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void actionMenuFavoritesEdit() {
        // The book id is passed under the same "content_book_id" key that the edit screen reads.
        Fragment fragment = new YubiContentUsageHistoryEditFragment();

        //IDを保持する
        Bundle bundle = new Bundle();
        bundle.putInt("content_book_id", mCbInfo.id);
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Replaces this list in content_frame and adds the change to the back stack, so the edit
        // screen's single pop brings this list back.
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void actionMenuFavoritesReturn() {
        //１つ前のFragmentに戻る
        FragmentManager fm = getFragmentManager();
        fm.popBackStack();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows both the return and edit entries; the edit screens show only return.
        String[] item_list = {"menu_favorites_list_return", "menu_favorites_list_edit"};

        ((MainActivity)getActivity()).setActionbarMenuItems(item_list);//表示するメニューを指定する

        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.show();
        getActivity().setTitle(R.string.content_footer_menu04);//ActionBarタイトル設定
        ((IMainActivity)getActivity()).setDrawerLockModeForFragment(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);//ドロワーのスワイプなどによる出現をロックする
    }
}
