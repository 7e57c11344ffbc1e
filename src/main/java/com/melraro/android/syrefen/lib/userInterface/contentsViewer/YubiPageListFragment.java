/*
 * Builds the table-of-contents list for one content book and lets the user jump to a page from it.
 * onActivityCreated does the work in order. It loads the book by the "content_book_id" argument,
 * then the hidden page numbers, then the map of pages that really exist, then the catalog rows. It
 * walks the catalog, adding a header row each time the section name changes and one entry row per
 * page, and stops at the first page missing from the existing-page map. A tap passes the
 * zero-based page to the activity and pops this fragment off the back stack, as the return menu
 * item also does.
 */
package com.melraro.android.syrefen.lib.userInterface.contentsViewer;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melraro.android.syrefen.lib.R;
import com.melraro.android.syrefen.lib.database.ContentBook;
import com.melraro.android.syrefen.lib.database.YubiDbContentManager;
import com.melraro.android.syrefen.lib.database.YubiDbOpenHelper;
import com.melraro.android.syrefen.lib.encript.YubiEncDecManager;
import com.melraro.android.syrefen.lib.userInterface.IMainActivity;
import com.melraro.android.syrefen.lib.userInterface.actionMenu.actionMenuPageListListenerInterface;
import com.melraro.android.syrefen.lib.userInterface.model.IconTextArrayAdapter;
import com.melraro.android.syrefen.lib.userInterface.model.IconTextArrayItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YubiPageListFragment extends Fragment implements actionMenuPageListListenerInterface {

    public static final String RESULT_ERROR = "ResultError";
    public static final String RESULT_PAGE = "ResultPage";

    /* メンバ変数 */
    private List<Integer> not_exist_page_no_list;   //表示頁のないナンバーリスト
    /**
     * Holds the section name of the last header row added. It is seeded from the first catalog row
     * and compared against each later row's section.
     */
    public String section_str = "";                 //最初に取得した項目名を格納
    public String content_name = "";
    /**
     * Keys are page numbers held as strings, turned back into ints with Integer.parseInt during
     * the presence check. A key that is not a number would throw NumberFormatException there.
     */
    private Map<String, String> real_page_map_list = new HashMap<String, String>();  //実存するページ一覧
    private YubiDbOpenHelper.db_content_book mCbInfo;                //コンテンツ情報

    /*
     * フラグメントのビューを生成
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yubilist, container, false);
        return view;
    }

    /*
     * フラグメントのアクティビティの表示
     */
    @Override
    public void onResume() {
        super.onResume();

        //actionbarへのメニュー追加
        String[] item_list = {"menu_page_list_return"};
        ((IMainActivity)getActivity()).setActionbarMenuItems(item_list);

        //actionbarの表示
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.show();

        //タイトル変更
        getActivity().setTitle(R.string.content_footer_menu01);

        //ドロワが動作しないようにする（閉じた状態でロック）
        ((IMainActivity)getActivity()).setDrawerLockModeForFragment(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

    }
    /*
     * フラグメントのビューが生成
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // コンテンツ情報の取得
        mCbInfo = ContentBook.getContent(getActivity(), getArguments().getInt("content_book_id"));

        //リストの非表示リスト
        not_exist_page_no_list = ContentBook.getNotExistPageNoList(mCbInfo.lang, mCbInfo.content_key);

        //実存するリストを取得
        boolean not_exist_page_no_list_flg = false;    //連続ページの打ち切りフラグ
        YubiDbContentManager yubiContentDb = null;
        try {
            yubiContentDb = new YubiDbContentManager(mCbInfo.lang, mCbInfo.content_key);
            // Receives the hidden-page list, so the returned map is built with those page numbers
            // known.
            real_page_map_list = yubiContentDb.getPageMapList(not_exist_page_no_list);
        } finally {
            yubiContentDb.close();
        }

        // データベースから目次情報をロード
        YubiDbContentManager yubiDb = null;
        List<YubiDbContentManager.db_catalog> catalogBookArray;
        try {
            yubiDb = new YubiDbContentManager(mCbInfo.lang, mCbInfo.content_key);
            catalogBookArray = yubiDb.getAllCatalog();
        } finally {
            yubiDb.close();
        }

        //ListViewに表示する部分をM/Vに格納
        ListAdapter adapter;
        List<IconTextArrayItem> items = new ArrayList<IconTextArrayItem>();
        boolean section_flg = true;
        // Rows are handled in catalog order. Both the header insertion and the early stop depend
        // on that order.
        for (int i = 0; i < catalogBookArray.size(); i++){

            //アイコン部分
            String image_filename = String.format(catalogBookArray.get(i).image, i + 1) + ".dat";
            // The catalog's image value is a format pattern filled with the one-based row index.
            // For example, a pattern "p%d" at i = 0 gives "p1.dat". The bitmap is loaded before
            // the presence check, so it is also loaded for the row that ends the loop.
            Bitmap iconbitmap = YubiEncDecManager.getBitmap(mCbInfo.lang, mCbInfo.content_key, image_filename);

            // The first row always gets a header before its entry. Header rows have no icon, page
            // 0 and a last argument of 1, while entries use 0.
            if(i == 0){
                //項目名の初期値を格納（リスト）
                section_str = catalogBookArray.get(i).section;
                items.add(new IconTextArrayItem(null,
                                                catalogBookArray.get(i).section,
                                                catalogBookArray.get(i).section,
                                                0,
                                                1));
            }

            //非表示ページがあるか判定
            for( int s=0;s<not_exist_page_no_list.size();s++){
                // The list's Integer is unboxed against the int page, so page numbers compare by
                // value.
                if (catalogBookArray.get(i).page == not_exist_page_no_list.get(s)){
                    // A hidden page skips the section-change check for this row only. With
                    // sections A, A, B where the B row is hidden, no B header is added there and
                    // section_str stays A. A B header appears at the next B row that is not
                    // hidden.
                    section_flg = false;    //非表示ページの場合はフラグを落とす
                }
            }

            //項目名が変わったか判定(項目追加)
            if(section_flg){
                if (!(catalogBookArray.get(i).section.equals(section_str))){

                    //項目リスト値を更新
                    section_str = catalogBookArray.get(i).section;

                    //項目名を表示部分をM/Vに格納
                    items.add(new IconTextArrayItem(null,
                                                    catalogBookArray.get(i).section,
                                                    catalogBookArray.get(i).section,
                                                    0,
                                                    1));
                }
            }else{
                //非表示ページの場合
                section_flg = true; //フラグは次ページ以降を判定するため
            }

            //画像の有無をチェック
            boolean presence_check_flg = false;
            // Linear scan of the whole map for each catalog row. A hidden row still gets an entry
            // if its page exists.
            for (Map.Entry<String,String> entry : real_page_map_list.entrySet()) {
                if (Integer.parseInt(entry.getKey()) == catalogBookArray.get(i).page){
                    presence_check_flg = true;
                }
            }
            // Once set, the flag is never cleared. The first missing page therefore decides where
            // the list ends.
            if (presence_check_flg == false){
                not_exist_page_no_list_flg= true;
            }

            // The missing page and every row after it, including whole later sections, are left
            // out.
            if (not_exist_page_no_list_flg){
                //画像が無いページ以降はリストに表示しない
                break;
            }else{
                // Page is stored one-based so that header rows, with page 0, can be told apart.
                // Catalog page 0 becomes 1 here and is turned back into 0 on click.
                items.add(new IconTextArrayItem(iconbitmap,
                        catalogBookArray.get(i).section,
                        catalogBookArray.get(i).caption,
                        catalogBookArray.get(i).page + 1,
                        0));
            }
        }

        //リスト対象を接続
        adapter = new IconTextArrayAdapter(getActivity(), R.layout.yubilistitem, items);
        // The ListView is found through the activity's view tree rather than the fragment's own
        // view.
        ListView lv = (ListView) getActivity().findViewById(R.id.fragment_yubilist_listview);
        lv.setAdapter(adapter);


        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id){

                //クリックした場合、クリックした際の表示ページ番号の取得
                ListView lv = (ListView) getActivity().findViewById(R.id.fragment_yubilist_listview);
                // Entries and header rows both come back here. A header yields page 0, so
                // setContentSelectPage then receives -1.
                IconTextArrayItem item = (IconTextArrayItem )lv.getItemAtPosition(position);

                //ページ飛び
                ((IMainActivity)getActivity()).setContentSelectPage( (item.getPage()-1) );

                //選択したページを表示
                if (item.getPage() > 0){    //項目欄をクリックすると、ページ番号は0
                    // The tap highlight is applied only for real pages, just before this fragment
                    // is popped.
                    view.setBackgroundColor(Color.parseColor("#e6e6e6"));

                    // バックスタックからPOP
                    FragmentManager fm = getFragmentManager();
                    fm.popBackStack();
                }
            }
        });

    }

    //actionMenuBarの「戻る」ボタンが押された
    @Override
    public void actionMenuPageListReturn() {
        // バックスタックからPOP
        FragmentManager fm = getFragmentManager();
        // Popping the back stack returns to whatever screen pushed this list.
        fm.popBackStack();

    }
}
