/*
 * Shows the notes stored in the database as a list and sends the user to the note editor.
 * setNotesList reads the notes through YubiDbManager, wraps them in NotesListTextArrayItem objects
 * for the adapter and toggles the empty-list text; it needs lv, which onActivityCreated sets
 * first. A tap opens NoteEditorFragment in edit mode, while the action bar + first creates a note
 * row and then opens it in insert mode. A long-press menu deletes the chosen note, which is
 * remembered in select_item and select_id between onCreateContextMenu and onContextItemSelected.
 */
package com.melraro.android.syrefen.lib.memo;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melraro.android.syrefen.lib.MainActivity;
import com.melraro.android.syrefen.lib.R;
import com.melraro.android.syrefen.lib.actionMenuNotesListenerInterface;
import com.melraro.android.syrefen.lib.database.YubiDbManager;
import com.melraro.android.syrefen.lib.database.YubiDbOpenHelper;
import com.melraro.android.syrefen.lib.settings.YubiApplication;

import java.util.ArrayList;
import java.util.List;

public class NotesListFragment extends Fragment implements actionMenuNotesListenerInterface {

	private static final String  TAG           = "NotesList";
	/**
	 * Index into the title array from getMPlanetTitles; onResume uses it to pick this screen's
	 * title.
	 */
	private static final int     MENU_INDEX    = 8;

	private ListView             lv            = null;
	private ArrayAdapter         adapter       = null;

	/**
	 * Set when the context menu opens and read later by deleteNote, so the delete acts on the row
	 * that was long-pressed.
	 */
	private int			select_id	= 0;
	private NotesListTextArrayItem select_item;

	/**
	 * Values passed under the "mode" argument to NoteEditorFragment: insert for a note just
	 * created by the + action, edit for a note picked from the list.
	 */
	private final static String MODE_INSERT  = "insert";
	private final static String MODE_EDIT    = "edit";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// レイアウトを取得する
		View view = inflater.inflate(R.layout.fragment_notes_list, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// onResume sets the same menu list again, so it comes back when the user returns from the
		// editor.
		String[] item_list = {"menu_notes_edit"};		// 表示メニュー定義
		((MainActivity)getActivity()).setActionbarMenuItems(item_list);
		// DEFAULT_KEYS_SHORTCUT makes key presses that nothing else handles run menu shortcuts.
		getActivity().setDefaultKeyMode(Activity.DEFAULT_KEYS_SHORTCUT);
		lv = (ListView)getView().findViewById(R.id.fragment_notes_list_listview);		// ListViewを取得する

		// Runs only after lv is assigned, because setNotesList calls lv.setAdapter.
		setNotesList();	// NOTE一覧の読み込み

		// コンテキストメニュー用リスナーを設定
		lv.setOnCreateContextMenuListener(this);

		// Listviewをタッチした時のイベント
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// アダプターからアイテムを取得する
				NotesListTextArrayItem item = (NotesListTextArrayItem) lv.getItemAtPosition(position);
				Log.v("info", "id:" + item.getId());
				// 編集画面へ移行
				showNotesEditer(item.getId());
			}
		});

		// Analyticsトラッカーの送信
		sendGoogleAnalytics();
	}

	/**
	 * NOTE一覧の読み込み（メモ編集画面は保存した後にも呼ぶ）
	 */
	public void setNotesList() {
		// Each database access opens its own YubiDbManager and closes it in finally, so no
		// connection stays open between calls.
		YubiDbManager yobj = null;
		List<YubiDbOpenHelper.db_notes_list> notesdb;
		try {
			yobj = new YubiDbManager(getActivity());
			notesdb = yobj.getAllNotesForList();
		} finally {
			yobj.close();
		}

		List<NotesListTextArrayItem> items = new ArrayList<NotesListTextArrayItem>();
		for (int i = 0; i < notesdb.size(); i++) {
			items.add(new NotesListTextArrayItem(notesdb.get(i).id, notesdb.get(i).title, notesdb.get(i).modified));
		}

		// Each call builds a new adapter, so reloading after an edit shows the rows as they now
		// are in the database.
		adapter = new NotesListTextArrayAdapter(
			getActivity(),
			R.layout.noteslist_item,
			items);
		lv.setAdapter(adapter);

		// Must follow setAdapter, because setInitialDisplay reads the adapter's count.
		setInitialDisplay();	// 初期表示/非表示設定
	}

	// 画面を表示した情報をGoogleAnalyticsに送信する
	private void sendGoogleAnalytics() {
		// アプリケーションを取得
		YubiApplication yubiApp = (YubiApplication)getActivity().getApplication();
		// 表示したことをGoogleAnalyticsに送信
		yubiApp.sendGoogleAnalytics(getString(R.string.ga_screen_note));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		try {
			// Only AdapterContextMenuInfo carries the row position; any other menuInfo is logged
			// and no menu is shown.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
			select_item = (NotesListTextArrayItem) adapter.getItem(info.position);
		} catch (ClassCastException e) {
			Log.e(TAG, "bad menuInfo", e);
			return;
		}
		if (select_item != null) {
			MenuInflater inflater = getActivity().getMenuInflater();
			inflater.inflate(R.menu.notes_list_context_menu, menu);
			menu.setHeaderTitle(select_item.getTitle());
			// The id is saved here because deleteNote runs later, from onContextItemSelected, and
			// reads it.
			select_id = select_item.getId();
		}
	}

	public boolean onContextItemSelected(MenuItem item) {
		try {
			// The cast serves only as a type check; which note gets deleted was fixed in
			// onCreateContextMenu.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		} catch (ClassCastException e) {
			Log.e(TAG, "bad menuInfo", e);
			return false;
		}

		if (item.getItemId() == R.id.notes_context_delete) {
			// The database row goes first, then the item leaves the adapter, then the empty-list
			// text is updated so it shows once the last note is gone.
			deleteNote();	// NOTE削除
			adapter.remove(select_item);
			setInitialDisplay();	// 初期表示/非表示設定
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}

	/**
	 * アイテム選択時の動作
	 */
	protected void setOnListItemClick(ListView l, View v, int position, long id) {
		// Appends the row id to the data URI of the activity's intent. A pick or get-content
		// request gets this URI back as the activity result; any other action starts an edit
		// intent for it.
		Uri uri = ContentUris.withAppendedId(getActivity().getIntent().getData(), id);
		String action = getActivity().getIntent().getAction();
		if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
			// The caller is waiting for us to return a note selected by
			// the user.  The have clicked on one, so return it now.
			getActivity().setResult(Activity.RESULT_OK, new Intent().setData(uri));
		} else {
			// Launch activity to view/edit the currently selected item
			startActivity(new Intent(Intent.ACTION_EDIT, uri));
		}
	}

	// ---------------------------------------------------------------------
	// オプションメニューの動作
	/**
	 * オプションメニュー：＋
	 */
	public void actionMenuNotesEdit() {
		// +ボタン
		// 挿入するNOTEを作る(DB)
		int id;
		YubiDbManager yobj = null;
		try {
			yobj = new YubiDbManager(getActivity());
			// The note row is created before the editor opens, and the id returned here is what
			// the editor receives.
			id = yobj.setInsertNotes();
		} finally {
			yobj.close();
		}
		// 引数としてIDを渡してフラグメントを作成
		Fragment fragment = new NoteEditorFragment();
		Bundle args = new Bundle();
		args.putString("mode", MODE_INSERT);
		args.putInt("id",id);
		fragment.setArguments(args);

		// フラグメントを差し替える
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 差し替え先のコンテナと差し替えるフラグメントを指定
		transaction.replace(R.id.content_frame, fragment);
		// Back returns to this list.
		transaction.addToBackStack(null);
		transaction.commit();
	}
	/** オプションメニュー：ゴミ箱 */
	public void actionMenuNotesDelete() {}
	/** オプションメニュー：ツイッター */
	public void actionMenuNotesTwitter() {}
	/** オプションメニュー：戻る */
	public void actionMenuNotesReturn() {}

	/**
	 * フラグメントNoteEditorFragmentを開く
	 * @param id NOTEアイテムのID
	 */
	public void showNotesEditer(int id) {
		// 引数としてIDを渡してフラグメントを作成
		Fragment fragment = new NoteEditorFragment();
		Bundle args = new Bundle();
		args.putString("mode", MODE_EDIT);
		args.putInt("id",id);
		fragment.setArguments(args);

		// フラグメントを差し替える
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 差し替え先のコンテナと差し替えるフラグメントを指定
		transaction.replace(R.id.content_frame, fragment);
		// Back returns to this list. The list comes up before the editor saves, so the editor
		// reloads it once it has saved (NoteEditorFragment.onDestroy).
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * 初期表示/非表示設定
	 */
	public void setInitialDisplay() {
		// initial_display is the message shown in place of an empty list.
		TextView tv = (TextView)getView().findViewById(R.id.initial_display);
		if (adapter.getCount() > 0) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * NOTE削除
	 */
	private final void deleteNote() {
		YubiDbManager yobj = null;
		try {
			yobj = new YubiDbManager(getActivity());
			// select_id is the id captured in onCreateContextMenu.
			yobj.setDeleteNoteById(select_id);
		} finally {
			yobj.close();
		}
	}

	/**
	 * リスト消去
	 */
	protected void removeItem(String selectedItem) {
		adapter.remove(0);
	}

	// フラグメント表示時にタイトルとメニュー項目を設定
	@Override
	public void onResume() {
		super.onResume();
		// ドロワーのタイトル一覧から表示タイトルを設定
		String[] mPlanetTitles = ((MainActivity)getActivity()).getMPlanetTitles();
		((MainActivity)getActivity()).setTitle(mPlanetTitles[MENU_INDEX]);

		String[] item_list = {"menu_notes_edit"};		// 表示メニュー定義
		((MainActivity)getActivity()).setActionbarMenuItems(item_list);
	}
}
