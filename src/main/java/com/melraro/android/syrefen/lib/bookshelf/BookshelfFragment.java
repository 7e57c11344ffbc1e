/*
 * Shows the user's content books as a paged drag-and-drop grid read from the local database for
 * the current mode (0, 1 or 2, picked by the three tab buttons), and turns a tap on a book into
 * opening it, a download or update dialog, or a link dialog. The grid is never refreshed in place:
 * changing tab, leaving edit mode or finishing a change replaces this fragment with a new instance
 * carrying the mode, and onActivityCreated rebuilds the menus and grid from the database. In edit
 * mode (mFunctionMode above 0) taps toggle selection instead, and the favourite, unfavourite and
 * delete buttons act on the selected items of the current grid page only. The showDialogFlag field
 * is shared by every click handler, which ignores input while it is true. Downloads are handed to
 * a fragment tagged "download_content_fragment", which must already be in the fragment manager,
 * and its listener callbacks come back into this class's dialogs.
 */
package com.melraro.android.syrefen.lib.bookshelf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melraro.android.syrefen.lib.MainActivity;
import com.melraro.android.syrefen.lib.R;
import com.melraro.android.syrefen.lib.actionMenuBookshelfListenerInterface;
import com.melraro.android.syrefen.lib.database.ContentBook;
import com.melraro.android.syrefen.lib.database.YubiDbManager;
import com.melraro.android.syrefen.lib.database.YubiDbOpenHelper;
import com.melraro.android.syrefen.lib.etc.AppUtility;
import com.melraro.android.syrefen.lib.file.AppStorage;
import com.melraro.android.syrefen.lib.network.ContentDownloadListener;
import com.melraro.android.syrefen.lib.network.s3.S3Utils;
import com.melraro.android.syrefen.lib.settings.AppPreferences;
import com.melraro.android.syrefen.lib.settings.SettingManager;
import com.melraro.android.syrefen.lib.settings.YubiApplication;
import com.melraro.android.syrefen.lib.userInterface.IMainActivity;
import com.melraro.android.syrefen.lib.userInterface.contentsViewer.ContentsViewFragment;
import com.melraro.android.syrefen.lib.userInterface.initiraize.S3DownloadBookFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookshelfFragment extends Fragment implements
		OnClickListener, actionMenuBookshelfListenerInterface {

	/**
	 * Host activity, captured in onCreateView and used as the context for the database, dialogs,
	 * toasts and window flags from then on.
	 */
	private Activity mActivity = null;
	private PagedDragDropGrid gridview;
	/**
	 * Created in initPagedDragDropGrid and read through its pages by setBookshelfSeq and the
	 * favourite and delete actions; cleared in onDestroyView.
	 */
	public BookshelfPagedDragDropGridAdapter adapter;
	/**
	 * Replaced with a new list each time createBookshelfItem runs; the adapter is given this list.
	 */
	public List<BookshelfItem> items = new ArrayList<BookshelfItem>();
	private LayoutInflater minflater;
	/**
	 * Which shelf list is shown (0, 1 or 2); read from the "mode" argument, it picks the database
	 * query, the highlighted tab, long-press behaviour and the analytics screen name, and it is
	 * passed on to every replacement fragment.
	 */
	public  int mode = 0;
	/**
	 * 0 for normal taps, above 0 for selection mode; only actionMenuBookshelf sets it (to 1), and
	 * a replacement fragment starts again at 0.
	 */
	public int mFunctionMode=0;
	
	/**
	 * Index of the grid page that favourite, unfavourite and delete act on.
	 */
	private int mBookshelfPage=0;
	
	/**
	 * Bottom tab bar; its measured height is copied into preferences after each layout pass.
	 */
	private LinearLayout basic_menu;
	
	private float basic_menu_heigth_dp = 58;
	private float basic_menu_heigth = 0;
	
	/**
	 * Book to open: comes from the "content_book_id" argument or from a finished download, and is
	 * reset to 0 once the book is opened or the completion dialog is cancelled.
	 */
	private int m_content_book_id=0;
	
	/**
	 * Checked together with m_content_book_id in onResume; the book is opened only when both are
	 * set.
	 */
	private boolean mBookFlag = false;
        /** ダウンロードと再DL、アップデート用のオブジェクトキー（パス付） **/
	private String mS3ObjetKey;
        /** 課金対象コンテンツ表示用のオブジェクトキー（パス付） **/
	String mS3ChargeObjetKey = null;
       /** ダイアログ表示中かどうか **/
	private boolean showDialogFlag = false;

	/**
	 * Content key of the application's own content; items with this key can never be selected for
	 * edit actions.
	 */
	private String mSyrefenContentKey;
	private int select_item_index;
	
	/**
	 * Records the action bar height in preferences (0 when the bar is hidden) before inflating the
	 * layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mActivity = getActivity();
		minflater = inflater ;

		if ( mActivity.getActionBar().isShowing() == true) {
			int action_bar_height = mActivity.getActionBar().getHeight();	
			AppPreferences.SetActionBarHeight(action_bar_height);
		} else {
			AppPreferences.SetActionBarHeight(0);
		}
		
		return inflater.inflate(R.layout.fragment_bookshelf, container, false);
	}

	/**
	 * Builds the whole screen: title and action bar items, arguments, the app content key, the
	 * layout listener, the grid, and a click listener for each menu button.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((MainActivity) getActivity()).setTitle(R.string.menu_bookshelf);
		String item_list[] = {"menu_bookshelf_edit_off"};
		((MainActivity) getActivity()).setActionbarMenuItems(item_list);
		
		// With no arguments, mode and m_content_book_id stay 0 and mS3ChargeObjetKey stays null,
		// so the first list is shown and no charged download starts.
		Bundle arguments = getArguments();
		if(arguments != null) {
			mode = getArguments().getInt("mode");
			m_content_book_id =	getArguments().getInt("content_book_id");
			// The "mS3ObjetId" argument carries the key of a charged content waiting to be
			// downloaded.
			mS3ChargeObjetKey = getArguments().getString("mS3ObjetId");
			
		}
		
		/** アプリ本体のコンテンツキー **/
		mSyrefenContentKey = S3Utils
				.getContentKey(SettingManager.GetYubiApplication()
						.getS3ObjectKey());
		
		basic_menu = (LinearLayout) getView().findViewById(R.id.basic_menu);
		ViewTreeObserver viewTreeObserver = basic_menu.getViewTreeObserver();
		// Runs after every global layout pass, so the stored height follows any later change in
		// the bar's size.
		viewTreeObserver.addOnGlobalLayoutListener (new ViewTreeObserver.OnGlobalLayoutListener() {

		    @Override
		    public void onGlobalLayout() {
		    	int height =  basic_menu.getHeight();
		    	AppPreferences.SetBasicMenuHeight(height);
		    }
		});
		
		// Needs getView(), which is available here because onCreateView has already returned the
		// inflated layout.
		initPagedDragDropGrid();		
	
		ImageView menu_button_all = (ImageView)getView().findViewById(R.id.menu_button_all);
		// Each tab button replaces this fragment with one for its mode: 0, 1 or 2.
		menu_button_all.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				if( !showDialogFlag )
				 showBookshelfFragment(0);
			}
	        });
		
		ImageView menu_button_favorites = (ImageView)getView().findViewById(R.id.menu_button_favorites);
		menu_button_favorites.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				if( !showDialogFlag )
				 showBookshelfFragment(1);
			}
		});
		
		ImageView menu_button_history = (ImageView)getView().findViewById(R.id.menu_button_history);
		menu_button_history.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				if( !showDialogFlag )
				 showBookshelfFragment(2);
			}
		});

		Button menu_button_cancel = (Button)getView().findViewById(R.id.menu_button_cancel);
		// Cancel reloads the same mode; the new fragment starts with mFunctionMode 0, which leaves
		// edit mode.
		menu_button_cancel.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				if( !showDialogFlag )
				 showBookshelfFragment(mode);
			}
		});
		

		Button menu_button_cancel_sub = (Button)getView().findViewById(R.id.menu_button_cancel_sub);
		menu_button_cancel_sub.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				if( !showDialogFlag )
				 showBookshelfFragment(mode);
			}
		});
		
		ImageView menu_button_add_to_favourites = (ImageView)getView().findViewById(R.id.menu_button_add_to_favourites);
		menu_button_add_to_favourites.setOnClickListener(new OnClickListener() {	
			// The database is written before the reload so the new fragment reads the updated
			// favourites.
			@Override
			public void onClick(View v) {
				if( !showDialogFlag ) {
					setFavoritesBookshelf();
					Toast.makeText( mActivity,
							R.string.bookshelf_add_favourites,
							Toast.LENGTH_SHORT).show();
					showBookshelfFragment(mode);
				}
			}
		});
		
		ImageView menu_button_release_to_favourites = (ImageView)getView().findViewById(R.id.menu_button_release_to_favourites);
		menu_button_release_to_favourites.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!showDialogFlag) {
					deleteBookshelfFavorites();
					Toast.makeText( mActivity,
							R.string.bookshelf_release_favourites,
							Toast.LENGTH_SHORT).show();
					showBookshelfFragment(mode);
				}
			}
		});		

		// Deletion waits for the confirmation dialog; nothing is removed here.
		ImageView menu_button_delete = (ImageView)getView().findViewById(R.id.menu_button_delete);
		menu_button_delete.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				if( !showDialogFlag ) {
					showDeleteAlertDialog();
				}
			}
		});
		
		ImageView menu_button_delete_sub = (ImageView)getView().findViewById(R.id.menu_button_delete_sub);
		menu_button_delete_sub.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				if( !showDialogFlag ) {
					showDeleteAlertDialog();
				}
			}
		});	
                
                
                // A pending charged download starts only when the key is non-empty and the
                // "charge" preference is true; showDialogChargingDownload sets that preference
                // back to false, so it runs once.
                if(mS3ChargeObjetKey != null && !mS3ChargeObjetKey.equals("")){
                    if(AppPreferences.getBoolean(getActivity(), "charge")){
                    	showDialogChargingDownload(mS3ChargeObjetKey);
                    }
                }
		
	}

	/**
	 * Saves the item order on each pause for the current mode; the adapter is still set here
	 * because onDestroyView comes later.
	 */
	@Override
	public void onPause() {
		super.onPause();		
		setBookshelfSeq(mode);
	}
	
	/**
	 * Releases the adapter's image views, then drops the adapter.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView(); 
		
		adapter.removeAllImageViewItems();
		
		adapter=null;
	}
	
	/**
	 * Title and action bar items are set again on every resume, not only when the view is created.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		((MainActivity) this.getActivity()).setTitle(R.string.menu_bookshelf);
		
		String item_list[] = {"menu_bookshelf_edit_off"};
		((MainActivity) this.getActivity()).setActionbarMenuItems(item_list);
		
		// Opens the stored book only when the flag is set and the id is non-zero, then clears the
		// flag so a later resume does not open it again.
		if( mBookFlag ) {
			if( m_content_book_id != 0) {
				showFragmentContext(m_content_book_id);
				mBookFlag = false;
			}
		}
	}

	/**
	 * Loads the shelf for the current mode and wraps each database row in a BookshelfItem, keeping
	 * the order the query returns.
	 */
	public void createBookshelfItem() {
		items = new ArrayList<BookshelfItem>();

		YubiDbManager yubiDb = new YubiDbManager(this.mActivity);
		List<YubiDbOpenHelper.db_bookshelf_list> bookshelf_list = null;
		try {
			bookshelf_list =yubiDb.getAllContentBookForBookShelfItemList(mode);
	        
	    } finally {
	        // Closed in finally, so the database is released even if the query throws.
	        yubiDb.close();
	    }

	    // A null result leaves items as an empty list, giving an empty grid.
	    if ( bookshelf_list != null ){
	    	for(int i=0; i<bookshelf_list.size(); i++) {
	        	
	        	items.add(new BookshelfItem(bookshelf_list.get(i).id, 
	        						bookshelf_list.get(i).lang, 
	        						bookshelf_list.get(i).content_key,
	        						bookshelf_list.get(i).grade,
	        						bookshelf_list.get(i).title,
	        						bookshelf_list.get(i).purchase_date, 
	        						bookshelf_list.get(i).version,
	        						bookshelf_list.get(i).file_size,
	        						bookshelf_list.get(i).download_flg,
	        						bookshelf_list.get(i).favorites_flg,
	        						bookshelf_list.get(i).update_flg,
	        						bookshelf_list.get(i).upgrade_flg,
	        						false));
	    	}
	    	
	    }
	}
	
	/**
	 * Order matters: menus first, then items, then the adapter built from them, then the
	 * listeners, tab images and long-press setting, which need gridview to be assigned.
	 */
	public void initPagedDragDropGrid() {

		switchingMenuTab();
		
		gridview = (PagedDragDropGrid) getView().findViewById(R.id.gridview);
		
		createBookshelfItem();
		
		adapter = new BookshelfPagedDragDropGridAdapter(mActivity, gridview);		
		adapter.setItems(items);
		gridview.setAdapter(adapter);		
		gridview.setClickListener(this);
		
		// Keeps mBookshelfPage at the page being shown; it stays 0 until the user changes page.
		gridview.setOnPageChangedListener(
				new OnPageChangedListener() {
					@Override
					public void onPageChanged(PagedDragDropGrid sender, int newPageNumber) {
						mBookshelfPage = newPageNumber;
					}
				});

		setMenuTab();
				
		// Long press is turned off only for mode 2; modes 0, 1 and any other value keep it on.
		switch(mode) {
		case 0:
			setLongPressFlg(true);
			break;
		case 1:
			setLongPressFlg(true);
			break;
		case 2:
			setLongPressFlg(false);
			break;
		default:
			setLongPressFlg(true);
			break;
		}
	}
	
	/**
	 * Picks one of three bars: the tab bar in normal mode; in edit mode function_menu_sub for mode
	 * 1 and function_menu for every other mode.
	 */
	public void switchingMenuTab() {
		// This first lookup only makes the bar visible and logs its height; the visibility chosen
		// below overrides it.
		LinearLayout basic_menu = (LinearLayout) getView().findViewById(R.id.basic_menu);
		basic_menu.setVisibility(View.VISIBLE);		
		Log.v("info", "basic_menu.getHeight():"+ basic_menu.getHeight());	
		
		LinearLayout basic_menu_layout = (LinearLayout) getView().findViewById(R.id.basic_menu);
		LinearLayout function_menu = (LinearLayout) getView().findViewById(R.id.function_menu);
		LinearLayout function_menu_sub = (LinearLayout) getView().findViewById(R.id.function_menu_sub);
		
		if (mFunctionMode > 0) {
			
			if ( mode==1 ) {
				basic_menu_layout.setVisibility(View.GONE);	
				function_menu.setVisibility(View.GONE);
				function_menu_sub.setVisibility(View.VISIBLE);
			}
			else {
				basic_menu_layout.setVisibility(View.GONE);	
				function_menu.setVisibility(View.VISIBLE);
				function_menu_sub.setVisibility(View.GONE);
			}
		}
		else {
			basic_menu_layout.setVisibility(View.VISIBLE);	
			function_menu.setVisibility(View.GONE);
			function_menu_sub.setVisibility(View.GONE);
		}
		
	}	
	
	/**
	 * Grid item tap; only views tagged with a BookshelfItem react, and nothing happens while a
	 * dialog is shown.
	 */
	@Override
	public void onClick(View v) {
		//view クリック
		Object object = v.getTag();
		if (!showDialogFlag) {
			if (object != null) {
				if (object instanceof BookshelfItem) {
					BookshelfItem item = (BookshelfItem) object;
					if (mFunctionMode > 0) {
						// The tapped view is expected to be a ViewGroup whose third child is the
						// selection marker.
						ViewGroup vg = (ViewGroup) v;
						View selection_view = vg.getChildAt(2);

						if ( item.getSelectionFlg()==true ) {
							selection_view.setVisibility(View.INVISIBLE);
							item.setSelectionFlg(false);
						}
						else {
							
							// Only downloaded items whose grade is not -1 can be selected, and
							// never the app's own content (mSyrefenContentKey). Tapping a
							// selected item always deselects it.
							if( item.getDownloadFlg() == 1 && item.getGrade() != -1 ) {
								// アプリ本体のコンテンツは選択できない
								if( !item.getContentKey().equals( mSyrefenContentKey ) ) {
									selection_view.setVisibility(View.VISIBLE);
									item.setSelectionFlg(true);
								}
							}							
						}
		
					}
					else {
						// Normal mode: the record is read again from the database by id, and
						// download_flg and grade choose the action. For example, download_flg 0
						// and grade 1 while online opens the browsing download dialog; a grade
						// outside 0, 1, -1 and 2 does nothing.
						YubiDbOpenHelper.db_content_book cb_info = ContentBook.getContent(mActivity, item.getId());
						if( cb_info.download_flg == 0 ) {
							if (AppUtility.isNetWork(mActivity)) {
								if (cb_info.grade == 0) {
			
									showDialogFreeDownload(cb_info);
								} else if (cb_info.grade == 1) {
			
									showDialogBrowsingDownload(cb_info);
			
								} else if (cb_info.grade == -1) {
			
									showDialogGooglePlay(cb_info);
								} else if (cb_info.grade == 2) {
			
									showDialogChargingDownloadConfirmation(cb_info);
								}
							}
							else {
								// A book that is not downloaded needs the network for every grade;
								// offline only a notice is shown.
								AppUtility.showDialogOffline(mActivity);
							}
						}
						else if( cb_info.download_flg == 1 && (cb_info.update_flg == 1 || cb_info.upgrade_flg ==1) ) {
							
							// Checked before the plain downloaded case, so a downloaded book with
							// update_flg or upgrade_flg at 1 offers an update rather than opening.
							showDialogDownload(cb_info, true);
								
						}
						else if( cb_info.download_flg == 1 ) {
							// A downloaded grade -1 item is a link: its url_scheme becomes an
							// ACTION_VIEW intent shown in the link dialog.
							if ( cb_info.grade == -1 ) {
								//リンクダイアログ
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(cb_info.url_scheme));
	
								try {
									// dialog表示
									showDialogLink(cb_info, intent);
	
								} catch (ActivityNotFoundException e) {
								}
	
								
							} else {
								// コンテンツを表示する
								showFragmentContext(cb_info.id);
								// The open event is sent with the book's content key after the
								// viewer has been requested.
								sendGoogleAnalytics(item.getContentKey());
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Action bar toggle: in normal mode it enters edit mode for modes 0, 1 and 2 and redraws the
	 * menus; in edit mode it reloads the fragment, which leaves edit mode.
	 */
	@Override
	public void actionMenuBookshelf() {
		if (!showDialogFlag) {
			if (mFunctionMode == 0) {
				switch (mode) {
				case 0:
					if (mFunctionMode == 0) {
						mFunctionMode = 1;
						switchingMenuTab();
					}
					break;
				case 1:
					if (mFunctionMode == 0) {
						mFunctionMode = 1;
						switchingMenuTab();
					}
					break;
				case 2:
					if (mFunctionMode == 0) {
						mFunctionMode = 1;
						switchingMenuTab();
					}
					break;
				}
			} else {
				showBookshelfFragment(mode);
			}
		}
	}

	/**
	 * Opens the content viewer for the given book on top of the shelf; because of addToBackStack,
	 * Back returns to the shelf.
	 */
	private void showFragmentContext(int content_book_id) {
		
		// グローバルコンテンツ選択ページをリセットする
		((IMainActivity) mActivity).setContentSelectPage(0);
		// Both fields are cleared before the bundle is built, so the viewer always gets an empty
		// "mS3ObjetId" and a later resume does not reopen the book.
		m_content_book_id=0;
		mS3ChargeObjetKey = "";
		
		Fragment fragment = new ContentsViewFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("content_book_id", content_book_id);
    	bundle.putString("mS3ObjetId", mS3ChargeObjetKey);
		fragment.setArguments(bundle);

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, fragment);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
		
		
	}

	/**
	 * Writes the first page's order to the database for m_mode, using the page as the adapter
	 * holds it after any dragging.
	 */
	private void setBookshelfSeq( int m_mode ) {
		Map<String, String>content_list = new HashMap<String, String>();
		
		// Positions are saved only for the items on the first page. The id maps to a 1-based
		// position, e.g. items with ids 7, 3, 9 give {"7":"1", "3":"2", "9":"3"}.
		List<BookshelfItem> content_book_list  = adapter.pages.get(0).getItems();		
		for(int i=0;i<content_book_list.size();i++) {
			BookshelfItem item = content_book_list.get(i);
			content_list.put(String.valueOf(item.getId()), String.valueOf(i+1) );
		}
		
	    YubiDbManager yubiDb = new YubiDbManager(this.mActivity);
	    try {
	        yubiDb.setUpdateBookshelfSeq(content_list, m_mode);
	    } finally {
	        yubiDb.close();
	    }
		
	}
	
	/**
	 * Adds the selected items on the current page to favourites in two passes: count, then fill an
	 * array of that size. For example, ids 4, 5, 6 with 4 and 6 selected give [4, 6]; with nothing
	 * selected an empty array is still sent.
	 */
	private void setFavoritesBookshelf() {
		int favorites_ids_count = 0;
		int favorites_ids_max_count = 0;

		List<BookshelfItem> content_book_list  = adapter.pages.get(mBookshelfPage).getItems();
		
		for(int i=0;i<content_book_list.size();i++) {
			BookshelfItem item = content_book_list.get(i);
			if( item.getSelectionFlg() == true ) {			
				favorites_ids_max_count++;
			}
		}

		int favorites_ids[] = new int[favorites_ids_max_count];

		for(int i=0;i<content_book_list.size();i++) {

			BookshelfItem item = content_book_list.get(i);
			if( item.getSelectionFlg() == true ) {
				favorites_ids[favorites_ids_count] = item.getId();
				favorites_ids_count++;
			}

		}

		YubiDbManager yubiDb = new YubiDbManager(this.mActivity);
		try {
			yubiDb.setInsertBookshelfFavorites( favorites_ids );
		} finally {
			yubiDb.close();
		}
		
	}

	/**
	 * Removes favourites for the selected items on the current page, using the same
	 * count-then-fill passes as setFavoritesBookshelf.
	 */
	private void deleteBookshelfFavorites() {
		int delete_ids_count = 0;
		int delete_ids_max_count = 0;

		List<BookshelfItem> content_book_list  = adapter.pages.get(mBookshelfPage).getItems();
		
		for(int i=0;i<content_book_list.size();i++) {
			BookshelfItem item = content_book_list.get(i);
			if( item.getSelectionFlg() == true ) {			
				delete_ids_max_count++;
			}
		}

		int delete_ids[] = new int[delete_ids_max_count];

		for(int i=0;i<content_book_list.size();i++) {

			BookshelfItem item = content_book_list.get(i);
			if( item.getSelectionFlg() == true ) {
				delete_ids[delete_ids_count] = item.getId();				
				delete_ids_count++;
			}

		}

		YubiDbManager yubiDb = new YubiDbManager(this.mActivity);
		try {
			yubiDb.setDeleteBookshelfFavorites( delete_ids );
		} finally {
			yubiDb.close();
		}
		
	}

	/**
	 * Deletes the selected books on the current page: their database entries are reset first, then
	 * their content directories are removed on a background task.
	 */
	private void deleteBookshelf() {

		int delete_ids_count = 0;
		int delete_ids_max_count = 0;

		List<BookshelfItem> content_book_list  = adapter.pages.get(mBookshelfPage).getItems();
			
		for(int i=0;i<content_book_list.size();i++) {
			BookshelfItem item = content_book_list.get(i);
			if( item.getSelectionFlg() == true ) {			
				delete_ids_max_count++;
			}
		}

		int delete_ids[] = new int[delete_ids_max_count];
		String delete_paths[] = new String [delete_ids_max_count];
		String delete_images_paths[] = new String [delete_ids_max_count];

		String content_path;
		for(int i=0;i<content_book_list.size();i++) {

			BookshelfItem item = content_book_list.get(i);
			if( item.getSelectionFlg() == true ) {
				delete_ids[delete_ids_count] = item.getId();
				// Each book's directory path is derived from its language and content key.
				content_path = AppStorage.getPathContent(item.getLang(), item.getContentKey()); 
				delete_paths[delete_ids_count] = content_path;
				delete_ids_count++;
			}

		}

		YubiDbManager yubiDb = new YubiDbManager(this.mActivity);
		try {
			yubiDb.setResetBookshelfCatalog( delete_ids );		
		} finally {
			yubiDb.close();
		}

		// The paths go as the single array argument, which doInBackground reads as params[0].
		BookshelfTask task = new BookshelfTask(mActivity);
		task.execute(new String[][] { delete_paths });
	}		
	
	/**
	 * Shows the "_on" image on the tab matching mode; for any other mode the images are left
	 * unchanged.
	 */
	private void setMenuTab() {
		ImageView menu_button_all = (ImageView)getView().findViewById(R.id.menu_button_all);
		ImageView menu_button_favorites = (ImageView)getView().findViewById(R.id.menu_button_favorites);
		ImageView menu_button_history = (ImageView)getView().findViewById(R.id.menu_button_history);
		
		switch(mode) {
		case 0:
			menu_button_all.setImageResource(R.drawable.btn_all_on); // tab image
			menu_button_favorites.setImageResource(R.drawable.btn_favorite1);
			menu_button_history.setImageResource(R.drawable.btn_history);
			break;
		case 1:
			menu_button_all.setImageResource(R.drawable.btn_all);
			menu_button_favorites.setImageResource(R.drawable.btn_favorite1_on); // tab image
			menu_button_history.setImageResource(R.drawable.btn_history);
			break;
		case 2:
			menu_button_all.setImageResource(R.drawable.btn_all);
			menu_button_favorites.setImageResource(R.drawable.btn_favorite1);
			menu_button_history.setImageResource(R.drawable.btn_history_on); // tab image
			break;
		}
	}
	
	// GoogleAnalytics 送信
	private void sendGoogleAnalytics( String contentKey  ) {

		// Screen name is the base name, the delimiter and a suffix for the mode; for a mode other
		// than 0, 1 or 2 nothing is sent.
		String screenName = getString( R.string.ga_screen_bookself );
		String screenDelimiter = getString( R.string.ga_screen_delimiter );

		switch (mode) {
		case 0:
			screenName += screenDelimiter + getString( R.string.ga_screen_bookself_all );
			break;
		case 1:
			screenName += screenDelimiter + getString( R.string.ga_screen_bookself_favorites );
			break;
		case 2:
			screenName += screenDelimiter + getString( R.string.ga_screen_bookself_history );
			break;
		default:
			return ;
		}					

		// A null contentKey sends only the screen view; otherwise a tap/open event carrying the
		// content key is sent with it.
		YubiApplication app = (YubiApplication) getActivity().getApplication();
		if( contentKey == null ) {
			app.sendGoogleAnalytics(screenName);
		}
		else {
			app.sendGoogleAnalytics(screenName
					, getString( R.string.ga_event_category_tap )
					, getString( R.string.ga_event_open )
					, contentKey );
		}		
	}

	/**
	 * showDeleteAlertDialog
	 */
	public void showDeleteAlertDialog() {
		
		// The dialog is not cancelable, so showDialogFlag is cleared only by one of its two
		// buttons.
		showDialogFlag = true;
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
		
		alertDialogBuilder.setTitle(R.string.alert_dialog_title_bookshelf_delete);
		alertDialogBuilder.setMessage(R.string.alert_dialog_message_bookshelf_delete);
		
		alertDialogBuilder.setPositiveButton(R.string.alert_dialog_button2_bookshelf_delete ,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				// Delete first, then reload, so the new fragment lists what is left.
				deleteBookshelf();
				showBookshelfFragment(mode);
				showDialogFlag = false;
			}
		});
		
		alertDialogBuilder.setNeutralButton(R.string.alert_dialog_button1_bookshelf_delete,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				dialog.cancel();
				showDialogFlag = false;
			}
		});
		
		alertDialogBuilder.setCancelable(false);
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * The parameter shadows the field. No back stack entry is added, so Back does not return to
	 * the replaced shelf.
	 */
	private void showBookshelfFragment(int mode) {
		Fragment fragment = new BookshelfFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("mode", mode);
		fragment.setArguments(bundle);
		
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.content_frame, fragment);
		fragmentTransaction.commit();
	}
	
/**
 * Confirmation before downloading a book again; isUpdate picks the message and what "no" does:
 * with an update it opens the current copy anyway, otherwise it just clears the keep-screen-on
 * flag.
 */
private void showDialogDownload(final YubiDbOpenHelper.db_content_book cb_info, boolean isUpdate) {
		
		showDialogFlag = true;
		
		// Saved in the field because the key is read inside the positive button's listener.
		mS3ObjetKey = cb_info.zip;
		
		LayoutInflater inflater = LayoutInflater.from( mActivity );
		final View dialogView = inflater.inflate(R.layout.dialog_download_content_before, null);
		TextView tx = (TextView)dialogView.findViewById(R.id.msg);
		if (isUpdate)
			{
			tx.setText(getResources().getString(R.string.download_up_before_msg));
			}
		else
			tx.setText(getResources().getString(R.string.download_before_msg));
		ImageView image = (ImageView) dialogView.findViewById(R.id.image);
		image.setImageBitmap(BitmapFactory.decodeFile(AppStorage.getPathImageCoverFile(cb_info.lang, cb_info.content_key)));
		
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(mActivity)
    	.setView(dialogView)
		.setCancelable(false)
		.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
		
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Cleared before the download starts, so the shelf takes taps again while the
				// download runs.
				showDialogFlag = false;
				
				if (AppUtility.isNetWork(mActivity) ) { 
				
					// Looks up the download fragment by tag and casts it; it must have been added
					// under that tag beforehand.
					S3DownloadBookFragment fragment = (S3DownloadBookFragment) getFragmentManager()
							.findFragmentByTag("download_content_fragment");
					
					// Listener wiring shared by every download dialog: onFragmentUpdate reloads
					// the shelf, onErrorDownload shows the error dialog that finishes the
					// activity, and onComplete shows the completion dialog.
					fragment.downloadContent(new ContentDownloadListener() {

						@Override
						public void onFragmentUpdate() {
							showBookshelfFragment(mode);
						}

						@Override
						public void onErrorDownload() {
							showErrorDialog();
						}
	
						@Override
						public void onComplete(Integer contentBookId) {
							showDialogDownloadAfter( contentBookId );
						}

					}, mS3ObjetKey);
				}
				else {
					AppUtility.showDialogOffline(mActivity);
				}
			}
		});
		
		if (isUpdate)
			{
			aBuilder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					showFragmentContext(cb_info.id);
					showDialogFlag = false;
				}
			});
				
			}
		else
			aBuilder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					showDialogFlag = false;
				}
			});
		
		Dialog dialog = aBuilder.create();
		dialog.show();
	}
	
	/**
	 * Download dialog for grade 0 books; works like the non-update case of showDialogDownload,
	 * using the book's zip key.
	 */
	private void showDialogFreeDownload(YubiDbOpenHelper.db_content_book cb_info) {
		
		showDialogFlag = true;
		
		mS3ObjetKey = cb_info.zip;
		
		LayoutInflater inflater = LayoutInflater.from( mActivity );
		View dialogView = inflater.inflate(R.layout.dialog_download_content_before, null);
		TextView tx = (TextView)dialogView.findViewById(R.id.msg);
		tx.setText(getResources().getString(R.string.download_before_msg));
		ImageView image = (ImageView) dialogView.findViewById(R.id.image);
		image.setImageBitmap(BitmapFactory.decodeFile(AppStorage.getPathImageCoverFile(cb_info.lang, cb_info.content_key)));
		
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(mActivity)
    	.setView(dialogView)
		.setCancelable(false)
		.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				showDialogFlag = false;
				
				if (AppUtility.isNetWork(mActivity) ) { 
				
					S3DownloadBookFragment fragment = (S3DownloadBookFragment) getFragmentManager()
							.findFragmentByTag("download_content_fragment");
					
					fragment.downloadContent(new ContentDownloadListener() {

						@Override
						public void onFragmentUpdate() {
							showBookshelfFragment(mode);
						}

						@Override
						public void onErrorDownload() {
							showErrorDialog();
						}
	
						@Override
						public void onComplete(Integer contentBookId) {
							showDialogDownloadAfter( contentBookId );
						}

					}, mS3ObjetKey);
				}
				else {
					AppUtility.showDialogOffline(mActivity);
				}
			}
		});
		
		aBuilder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				showDialogFlag = false;
			}
		});
		
		Dialog mDialog = aBuilder.create();
		mDialog.show();
	}
	
	/**
	 * Confirmation for grade 2 books; "yes" starts the charged download using the book's
	 * content_key rather than its zip key.
	 */
	private void showDialogChargingDownloadConfirmation(final YubiDbOpenHelper.db_content_book cb_info) {
		
		showDialogFlag = true;
		
		LayoutInflater inflater = LayoutInflater.from( mActivity );
		View dialogView = inflater.inflate(R.layout.dialog_download_content_before, null);
		TextView tx = (TextView)dialogView.findViewById(R.id.msg);
		tx.setText(getResources().getString(R.string.download_before_msg));
		ImageView image = (ImageView) dialogView.findViewById(R.id.image);
		image.setImageBitmap(BitmapFactory.decodeFile(AppStorage.getPathImageCoverFile(cb_info.lang, cb_info.content_key)));
		
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(mActivity)
    	.setView(dialogView)
		.setCancelable(false)
		.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				showDialogFlag = false;

				if (AppUtility.isNetWork(mActivity)) {
					showDialogChargingDownload(cb_info.content_key);
				} else {
					AppUtility.showDialogOffline(mActivity);
				}
			}
		});
		
		aBuilder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				showDialogFlag = false;
			}
		});
		
		Dialog mDialog = aBuilder.create();
		mDialog.show();
	}
	
	/**
	 * Parameter shadows the field of the same name. Runs both from onActivityCreated for a pending
	 * key and from the grade 2 confirmation.
	 */
	private void showDialogChargingDownload(String mS3ChargeObjetKey) {
		
		// Cleared first, so onActivityCreated of a later instance does not start the same download
		// again.
		AppPreferences.putBoolean(getActivity(), "charge", false);
		showDialogFlag = true;
		
		final String content_key = mS3ChargeObjetKey;
    	// The zip key is built from the content key by S3Utils; this download uses that key, not a
    	// stored zip field.
    	String mS3ChargeKey = S3Utils.getZipS3OjectKey(mS3ChargeObjetKey, 2);
    	S3DownloadBookFragment fragment = (S3DownloadBookFragment) getFragmentManager()
				.findFragmentByTag("download_content_fragment");
    	
		fragment.downloadContent(new ContentDownloadListener() {

			@Override
			public void onFragmentUpdate() {
				showBookshelfFragment(mode);
			}

			@Override
			public void onErrorDownload() {
				showErrorDialog();
			}

			@Override
			public void onComplete(Integer contentBookId) {
				// showDialogFlag stays true from the start of this method until the download
				// completes.
				showDialogFlag = false;
				showDialogDownloadAfter( contentBookId );
				
				 // 課金コンテンツのgradeを更新
		        YubiDbManager yubiDbManager = new YubiDbManager(mActivity);
		     	HashMap<String, String> updateData = new HashMap<String, String>();
		        	
		        // After completion the content_book row with this content key gets grade "2".
		        updateData.put("grade", "2");
		        yubiDbManager.setUpdate("content_book", updateData, "content_key = ?", new String[] {String.valueOf(content_key)});
		        yubiDbManager.close();
				
			}

		}, mS3ChargeKey);
		
		// this. targets the field, not the parameter; the field is set to an empty string, so the
		// check in onActivityCreated no longer matches.
		this.mS3ChargeObjetKey = "";
	}
	
	/**
	 * Download dialog for grade 1 books; same flow and listener as showDialogFreeDownload.
	 */
	private void showDialogBrowsingDownload(YubiDbOpenHelper.db_content_book cb_info) {
		
		showDialogFlag = true;
		
		mS3ObjetKey = cb_info.zip;
		
		LayoutInflater inflater = LayoutInflater.from( mActivity );
		View dialogView = inflater.inflate(R.layout.dialog_download_content_before, null);
		TextView tx = (TextView)dialogView.findViewById(R.id.msg);
		tx.setText(getResources().getString(R.string.download_before_msg));
		ImageView image = (ImageView) dialogView.findViewById(R.id.image);
		image.setImageBitmap(BitmapFactory.decodeFile(AppStorage.getPathImageCoverFile(cb_info.lang, cb_info.content_key)));
		
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(mActivity)
    	.setView(dialogView)
		.setCancelable(false)
		.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				showDialogFlag = false;
				if (AppUtility.isNetWork(mActivity) ) { 
				
					S3DownloadBookFragment fragment = (S3DownloadBookFragment) getFragmentManager()
							.findFragmentByTag("download_content_fragment");
					
					fragment.downloadContent(new ContentDownloadListener() {

						@Override
						public void onFragmentUpdate() {
							showBookshelfFragment(mode);
						}

						@Override
						public void onErrorDownload() {
							showErrorDialog();
						}
	
						@Override
						public void onComplete(Integer contentBookId) {
							showDialogDownloadAfter( contentBookId );
						}

					}, mS3ObjetKey);
				}
				else {
					AppUtility.showDialogOffline(mActivity);
				}
			}
		});
		
		aBuilder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				showDialogFlag = false;
			}
		});
		
		Dialog mDialog = aBuilder.create();
		mDialog.show();
	}
	
	/**
	 * Asks before following a link for a downloaded grade -1 book; "yes" starts the prepared
	 * ACTION_VIEW intent.
	 */
	private void showDialogLink( YubiDbOpenHelper.db_content_book cb_info, final Intent intent ) {
		
		showDialogFlag = true;
		
		LayoutInflater inflater = LayoutInflater.from( mActivity );
		View dialogView = inflater.inflate(R.layout.dialog_link, null);
		TextView tx = (TextView)dialogView.findViewById(R.id.msg);
		tx.setText(getResources().getString(R.string.link_msg));
		ImageView image = (ImageView) dialogView.findViewById(R.id.image);
		image.setImageBitmap(BitmapFactory.decodeFile(AppStorage.getPathImageCoverFile(cb_info.lang, cb_info.content_key)));
		
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(mActivity)
    	.setView(dialogView)
		.setCancelable(false)
		.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Request code 1; if no activity can handle the URL, the exception is dropped,
					// nothing opens, and the flag is still cleared below.
					startActivityForResult(intent,1);
				} catch (ActivityNotFoundException e) {
				}
				showDialogFlag = false;
			}
		});
	
		aBuilder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				showDialogFlag = false;
			}
		});
		
		Dialog mDialog = aBuilder.create();
		mDialog.show();
	}
	
	/**
	 * Offer for a grade -1 book that is not downloaded; "yes" opens the record's uri with
	 * ACTION_VIEW.
	 */
	private void showDialogGooglePlay( final YubiDbOpenHelper.db_content_book cb_info ) {
		
		showDialogFlag = false;
		
		LayoutInflater inflater = LayoutInflater.from( mActivity );
		View dialogView = inflater.inflate(R.layout.dialog_link, null);
		TextView tx = (TextView)dialogView.findViewById(R.id.msg);
		tx.setText(getResources().getString(R.string.store_msg));
		ImageView image = (ImageView) dialogView.findViewById(R.id.image);
		image.setImageBitmap(BitmapFactory.decodeFile(AppStorage.getPathImageCoverFile(cb_info.lang, cb_info.content_key)));
		
		AlertDialog.Builder aBuilder = new AlertDialog.Builder(mActivity)
    	.setView(dialogView)
		.setCancelable(false)
		.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {				

				showDialogFlag = false;
				
				Uri uri = Uri.parse(cb_info.uri);
				Intent intent = new Intent( Intent.ACTION_VIEW, uri );
				startActivity(intent);
			}
		});
		
		aBuilder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				showDialogFlag = false;
				mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
		
		Dialog mDialog = aBuilder.create();
		mDialog.show();
	}

	/**
	 * Shown when a download completes; the id is kept in m_content_book_id so the OK button can
	 * open the book, and the record gives the cover and title.
	 */
	private void showDialogDownloadAfter( Integer contentBookId ) {
		
		showDialogFlag = true;
		
		m_content_book_id = contentBookId;
		YubiDbOpenHelper.db_content_book cb_info = ContentBook.getContent(mActivity, m_content_book_id);
  		
		// 表紙画像とタイトルの表示
		LayoutInflater inflater = LayoutInflater.from( mActivity );
		View dialogView = inflater.inflate(R.layout.dialog_download_content_after, null);
		ImageView image = (ImageView) dialogView.findViewById(R.id.image);
		image.setImageBitmap(BitmapFactory.decodeFile(AppStorage.getPathImageCoverFile(cb_info.lang, cb_info.content_key)));
		TextView title = (TextView)dialogView.findViewById(R.id.title);
    	title.setText(cb_info.title);
    	
    	Dialog mDialog = new AlertDialog.Builder(mActivity)
    	.setView(dialogView)
    	.setPositiveButton(R.string.dialog_ok,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
					// OK opens the downloaded book through showFragmentContext, which also resets
					// m_content_book_id.
					showFragmentContext(m_content_book_id);
		    		showDialogFlag = false;
                }
	        }
        ).setCancelable(false)
    	.setNegativeButton(R.string.dialog_cancel,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	// 完了ダイアログのキャンセル
					mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					// Cancel drops the pending id and reloads the shelf so the downloaded book's
					// new state shows.
					m_content_book_id = 0;
					// ダイアログをキャンセルする際は、本棚を表示する
					showBookshelfFragment(mode);
			    	showDialogFlag = false;
                }
        }
        ).create();
    	
    	mDialog.show();
	}
	
	/**
	 * Used for download failures; OK finishes the host activity.
	 */
	public void showErrorDialog() {
		
		showDialogFlag = true;
		
		new AlertDialog.Builder(mActivity)
			.setTitle(R.string.app_name)
			.setMessage(R.string.app_error_msg)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(
						DialogInterface dialog, int which) {
					mActivity.finish();
					showDialogFlag = false;
				}
			}).show();
	}
	
	/**
	 * Forwards to the grid; gridview must already be assigned, as it is in initPagedDragDropGrid.
	 */
	public void setLongPressFlg(boolean flg) {
		gridview.setLongPressFlg(flg);
	}
	
	/**
	 * Deletes content directories off the UI thread while a spinner shows; the Long result is
	 * always null and no progress is reported.
	 */
	private class BookshelfTask extends AsyncTask<String[], Integer, Long> {

        private Context mContext;
        ProgressDialog dialog;

        public BookshelfTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
			dialog = new ProgressDialog(mContext);
			dialog.setTitle(getResources().getText(R.string.delete_content_title));
			dialog.setMessage(getResources().getText(R.string.delete_content_msg));
			dialog.setIndeterminate(true);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(true);
			dialog.show();
        }

        @Override
        protected Long doInBackground(String[]... params) {

			// Only the first array passed to execute is used; each entry is one directory to
			// remove.
			String delete_paths[] = params[0];

			if (delete_paths.length > 0) {
				for (int i = 0; i < delete_paths.length; i++) {
					AppStorage.deleteDirectory(delete_paths[i]);
				}
			}
			
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * The spinner is dismissed both when the task is cancelled and when it finishes.
         */
        @Override
        protected void onCancelled() {
            dialog.dismiss();
        }

        @Override
        protected void onPostExecute(Long result) {
            dialog.dismiss();
        }
    }
}
