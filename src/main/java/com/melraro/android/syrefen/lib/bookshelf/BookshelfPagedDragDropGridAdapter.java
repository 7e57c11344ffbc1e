/*
 * Supplies PagedDragDropGrid with the bookshelf. setItems puts every book on one BookshelfPage,
 * and view builds each cell as a FrameLayout that stacks the cover, a diagonal grade label, a
 * selection check, a favorites mark and an update badge, each shown or hidden by the item's flags.
 * Column count and page size come from the display width and the 192x264 cover size. Cover bitmaps
 * are decoded once per path into the shared BitmapCache, and each ImageView built is recorded so
 * removeAllImageViewItems can drop its drawable. The grid's swap, move and delete requests pass
 * through to BookshelfPage.
 */
package com.melraro.android.syrefen.lib.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melraro.android.syrefen.lib.BitmapCache;
import com.melraro.android.syrefen.lib.R;
import com.melraro.android.syrefen.lib.file.AppStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookshelfPagedDragDropGridAdapter implements PagedDragDropGridAdapter{
    
	//定数定義ここから
	private final int icon_width = 192;
	/**
	 * All sizes are raw pixels, passed directly to layout params and not scaled by screen density.
	 */
	private final int icon_height = 264;
	private final int ribon_width = 95;
	private final int ribon_hight = 100;
	private final int label_free_width = 95;
	private final int label_free_height = 100;
	private final int label_layout_width = 100;
	private final int label_layout_height = 100;
	private final int selection_width = 90;
	private final int selection_hight = 90;
	private final int update_width = 90;
	private final int update_hight = 90;
	private final int favorites_width = 90;
	private final int favorites_hight = 90;
	/** ListのView要素 */
	List<BookshelfPage> pages = new ArrayList<BookshelfPage>();
	/**
	 * Each view() call appends four ImageViews (cover, selection, favorites, update). Nothing here
	 * removes them, so the list keeps every cell built so far, including rebuilds of the same
	 * cell.
	 */
	List<ImageView> imageViewList = new ArrayList<ImageView>();
	List<LinearLayout> linearLayoutList = new ArrayList<LinearLayout>();
	List<TextView> textViewList = new ArrayList<TextView>();
	
	/** コンテキスト */
	private Context context;

	/** PagedDragDropGrid */
    private PagedDragDropGrid gridview;

    /** 画面幅 */
    int _display_width;
	
	/**
	 * コンストラクタ
	 * @param context
	 * @param gridview
	 */
	public BookshelfPagedDragDropGridAdapter(Context context, PagedDragDropGrid gridview) {
		
		this.context = context;
		this.gridview = gridview;
        // The width is read once here, so the column count and page width stay fixed for this
        // adapter's lifetime.
        this._display_width = getDisplayWidth();
		// A single page object is created once and refilled by every setItems call.
		firstPage = new BookshelfPage();
		
        bitmapCache = BitmapCache.getInstance();
	}
	 
	/**
	 * 画面幅を取得する。
	 */
	private int getDisplayWidth(){
		 
	    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	    Point pixel = new Point();
	    // getSize fills the Point with the default display's size in pixels, and only the x value
	    // is used.
	    wm.getDefaultDisplay().getSize(pixel);
	    return pixel.x;
	}

	/** 1ページ目 */
	BookshelfPage firstPage;

	public void setItems(List<BookshelfItem> items) {
		
		// After this call there is always exactly one page, whatever the size of items.
		pages.clear();
		firstPage.setItems(items);
		pages.add(firstPage);
		
    }

    /**
	* ページ数を返す
	* @return ページ数
	*/
    @Override
    public int pageCount() {
      // This is 0 until setItems is first called and 1 after that.
      return pages.size();
    }

     public List<BookshelfItem> itemsInPage(int page) {
      // A page index past the end returns an immutable empty list. A negative index passes the
      // check and makes pages.get throw IndexOutOfBoundsException.
      return pages.size() > page ? pages.get(page).getItems() : Collections.<BookshelfItem>emptyList();
    }

     
     /**
      * ビットマップキャッシュ
      */
     private BitmapCache bitmapCache;
     
     // 書影のビットマップ読み込み（キャッシュから一覧取得）
 	private Bitmap decodeFile(String filename){
 		
 		// The cache key is the file path. A file that fails to decode is not cached, so it is
 		// decoded again on every request and the icon gets a null bitmap.
 		Bitmap bitmap = bitmapCache.getFromCache(filename);
		if( bitmap == null){
			bitmap = BitmapFactory.decodeFile(filename);
			if( bitmap != null ){
				bitmapCache.addToCache(filename, bitmap);
			}
		}

  		return bitmap;
 	}
    
 		/**
 		 * The deprecation suppression covers ImageView.setAlpha(int) below.
 		 */
 		@SuppressWarnings("deprecation")
		@Override
	    public View view(int pageIndex, int itemIndex) {
	                
	                FrameLayout layout = new FrameLayout(context);
	                ImageView icon = new ImageView(context); 
	                //書影
	                BookshelfItem item = getBookshelfItem(pageIndex, itemIndex);
	                String pathSaveImageFile = AppStorage.getPathImageCoverFile(item.getLang(), item.getContentKey());
			        // A null path fails the equals check and then the null check, so both null and
			        // "" take the else branch.
			        if (!"".equals(pathSaveImageFile) && pathSaveImageFile != null) {
	                    //キャッシュから値を取得する
		                icon.setImageBitmap(decodeFile(pathSaveImageFile));
		                
			        } else {
		                icon.setImageBitmap(null);
		        	}

			        icon.setPadding(15,15,15,15);
	                icon.setScaleType(ImageView.ScaleType.FIT_XY);
	                icon.setTag(String.valueOf(itemIndex));
	                // Only downloadFlg 1 shows the cover fully opaque (255). 0 and any other value
	                // give half transparency (128).
	                switch(item.getDownloadFlg() ){
	                case 0:
	                	icon.setAlpha(128);
	                	break;
	                case 1:
	                	icon.setAlpha(255);
	                	break;
	                default:
	                	icon.setAlpha(128);
	                	break;
	                }
	                layout.addView(icon, new LinearLayout.LayoutParams(icon_width, icon_height));
	                
	                //リボン画像（テキスト）と共通のリストにする
	                imageViewList.add(icon);
	                
	                //リボンON
	                //レイアウトとテキスト
	                TextView label_free = new TextView(context);
	                LinearLayout label_free_layout = new LinearLayout(context);
	
	                // Only grade 1 gets the free label text and colours. Other grades still add
	                // the label, but it stays empty.
	                switch(item.getGrade() ){
	                case 1:
	                	label_free.setText(R.string.bookshelf_grade_free);
	
		                // Downloaded items (flag 1) use the label_text/label_bg colour pair, and
		                // all other items use the "clear" pair.
		                switch(item.getDownloadFlg() ){
		                case 0:
		                	//0Grey
		                	label_free.setTextColor(context.getResources().getColor(R.color.label_textclear_color));
		                	label_free.setBackgroundColor(context.getResources().getColor(R.color.label_bgclear_color));
		                	break;
		                case 1:
		                	//1red
		                	label_free.setTextColor(context.getResources().getColor(R.color.label_text_color));
		                	label_free.setBackgroundColor(context.getResources().getColor(R.color.label_bg_color));
		                	break;
		                default:
		                	//0Grey
		                	label_free.setTextColor(context.getResources().getColor(R.color.label_textclear_color));
		                	label_free.setBackgroundColor(context.getResources().getColor(R.color.label_bgclear_color));
		                	break;
		                }
	
	                	break;
	                default:
	                	break;
	                }
	
	                label_free.setTextSize(TypedValue.COMPLEX_UNIT_DIP , 10);
	                label_free.setGravity(Gravity.CENTER);
	                label_free.setSingleLine();
	                // Rotating by -45 degrees and shifting to (35, 70) lays the label diagonally
	                // across the cover like a ribbon.
	                label_free.setRotation(-45);
	                label_free.setX(35);
	                label_free.setY(70);
	
	                // The container is the cover size less 15 pixels, 177x249, and centres the
	                // label inside it.
	                LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams(icon_width-15, icon_height-15);
	                label_free_layout.setGravity(Gravity.CENTER);
	                label_free_layout.setLayoutParams(params);
	                // The label is 190 pixels wide, twice label_free_width, so the rotated text
	                // can span the corner.
	                label_free_layout.addView(label_free, label_free_width*2, ViewGroup.LayoutParams.WRAP_CONTENT);
	                layout.addView(label_free_layout);
	                
	                //リボン画像（テキスト）と共通のリストにする
	                linearLayoutList.add(label_free_layout);
	                
	                /* ★選択状況用 */ 
	                // 選択アイコンの包含
	                ImageView selection = new ImageView(context); 
	                selection.setImageResource(R.drawable.icon_check);
	                int selection_x = 51;
					int selection_y = 87;
					selection.setX(selection_x);
					selection.setY(selection_y);
	                selection.setPadding(15,15,15,15);
	                // INVISIBLE, rather than GONE, keeps the check's space, so every cell has the
	                // same layout whether or not it is selected.
	                if (item.getSelectionFlg()) {
	                	selection.setVisibility(ImageView.VISIBLE);
	                } else {
	                	selection.setVisibility(ImageView.INVISIBLE);
	                }
	                layout.addView(selection, selection_width, selection_hight);
	                //リボン画像（テキスト）と共通のリストにする
	                imageViewList.add(selection);
	                
	                //★お気に入り対応
	                ImageView favorites = new ImageView(context); 
	                int favorites_y = 174;
	                favorites.setImageResource(R.drawable.favorites);
	                favorites.setY(favorites_y);
	                favorites.setPadding(16,16,16,16);
	                // The favorites mark appears only when the flag is exactly 1.
	                switch(item.getFavoritesFlg() ){
	                case 0:
				        favorites.setVisibility(ImageView.INVISIBLE);
	                	break;
	                case 1:
				        favorites.setVisibility(ImageView.VISIBLE);
	                	break;
	                default:
				        favorites.setVisibility(ImageView.INVISIBLE);
	                	break;
	                }
	                layout.addView(favorites,favorites_width,favorites_hight);
	                //リボン画像（テキスト）と共通のリストにする
	                imageViewList.add(favorites);
				        
	                /* update表示用 */ 
	                //update包含データ
	                ImageView update_image = new ImageView(context); 
	                int update_x = 102;
	                update_image.setImageResource(R.drawable.bookshelf_update);
			        update_image.setX(update_x);
	                update_image.setPadding(16,16,16,16);
			        // Any update count above 0 shows the badge.
			        if (item.getUpdateFlg() > 0) {
				        update_image.setVisibility(ImageView.VISIBLE);
			        } else {
				        update_image.setVisibility(ImageView.INVISIBLE);
			        }
			        layout.addView(update_image,update_width, update_hight);
	
			        //リボン画像（テキスト）と共通のリストにする
	                imageViewList.add(update_image);
	
	               //書籍タイトル
	                TextView label = new TextView(context);
	                label.setTag("text");
	                label.setText(item.getTitle());
	                label.setTextColor(Color.BLACK);
	                label.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
	                label.setTextColor(0xFFFFFFFF);
	                label.setPadding(16, 40, 16,16);
	                //レイアウト設定
	                label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	                layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	
	                // Only even page indexes get the long-click hook. setItems creates just page
	                // 0, so in practice every cell gets it.
	                if (pageIndex % 2 == 0) {
	                	setViewBackground(layout);
	                	/**
	                	 * ★　ロングクリックでドラッグ開始できないバグ対応
	                	 */
	                	layout.setClickable(true);
	                	
	                	layout.setOnLongClickListener(new View.OnLongClickListener() {
	
	                        @Override
	                        public boolean onLongClick(View v) {
	                                // The long press goes to the grid's own handler, which starts
	                                // dragging the cell.
	                                return gridview.onLongClick(v);
	                        }
	                	});
	                }

	        return layout;
	    }
	
	private void setViewBackground(FrameLayout layout) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		}
	}
	
	 /**
     * BookshelfItemから値を取得する。
     * @param pageIndex（ページインデックス）
     * @param itemIndex　（アイテムインデックス）
     * @return 値（BookshelfItem型のオブジェクト）
     */
    public BookshelfItem getBookshelfItem(int pageIndex, int itemIndex){
    	// For a page that does not exist, itemsInPage returns an empty list, so get throws
    	// IndexOutOfBoundsException for any itemIndex.
    	List<BookshelfItem> items = itemsInPage(pageIndex);
    	return items.get(itemIndex);
    }

	/**
	    * 総罫戦数を返す　　未実装　常に-1を返す（仮）
	    * @return 
	*/
	@Override
	public int rowCount() {
		// AUTOMATIC (-1) leaves the row count to the grid instead of fixing it.
		return PagedDragDropGridAdapter.AUTOMATIC;
	}

	@Override
	public int columnCount() {
		// Example: a 1080-pixel display gives 1080 / 192 = 5 columns. A display narrower than 192
		// pixels still gets 1 column.
		return Math.max(_display_width / icon_width, 1);
	}

	@Override
	public boolean disableZoomAnimationsOnChangePage() {
		return true;
	}

	@Override
	public int getPageWidth(int page) {
		// Every page is one display width wide, whatever the page index.
		return _display_width;
	}

	/**
	 * ページの高さを返す（行数×書影の高さ）
	 */
	@Override
	public int getPageHeight(int page) {
		// pages.get throws for an index out of range, so the null check covers only a null element
		// or a null item list.
		BookshelfPage bookshelfPage = pages.get(page);
		if (bookshelfPage != null && bookshelfPage.getItems() != null) {
			int columns = Math.max(getPageWidth(page) / icon_width, 1);
			// Integer division plus one: 7 items in 5 columns gives 7 / 5 + 1 = 2 rows, or 528
			// pixels. 10 items gives 3 rows even though 2 are full, and 0 items still gives one
			// row of 264 pixels.
			int rows = bookshelfPage.getItems().size() / columns + 1;
			return rows * icon_height;
		}
		return 0;
	}

	
	/**
	 * 特定のページの項目数(総レコード数)を返却する
	 *
	 */
	@Override
	public int itemCountInPage(int page) {
		// An unknown page counts as 0 items because itemsInPage returns an empty list.
		return itemsInPage(page).size();
	}

	@Override
    public void printLayout() {
		int pageNumber = 0;
    	for (BookshelfPage page : pages) {
    		// This logs each page index followed by the ids of its items, in list order.
    		Log.d("Page", Integer.toString(pageNumber++));
            for (BookshelfItem  item : page.getItems()) {
            	Log.d("Item", Long.toString(item.getId()));
            }
        }
    }

	private BookshelfPage getBookshelfPage(int pageIndex) {
        // There is no bounds check. Callers must pass an existing page index or pages.get throws.
        BookshelfPage page = pages.get(pageIndex);
        return page;
    }

	/**
	 * ページ内のItemを入替る
	 *
	 */
	@Override
	public void swapItems(int pageIndex, int itemIndexA, int itemIndexB) {
		BookshelfPage page = getBookshelfPage(pageIndex);
		page.swapItems(itemIndexA, itemIndexB);
		
	}

	/**
	 * 左ページにItemを移動する
	 *
	 */
	@Override
	public void moveItemToPreviousPage(int pageIndex, int itemIndex) {
		int leftPageIndex = pageIndex-1;
        // This does nothing on page 0. With the single page setItems creates, every move to a
        // previous page does nothing.
        if (leftPageIndex >= 0) {
                BookshelfPage startpage = getBookshelfPage(pageIndex);
                BookshelfPage landingPage = getBookshelfPage(leftPageIndex);
                
                BookshelfItem item = startpage.removeItem(itemIndex);
                landingPage.addItem(item);
        }

	}

	/**
	 * 右ページにItemを移動する
	 *
	 */
	@Override
	public void moveItemToNextPage(int pageIndex, int itemIndex) {
        int rightPageIndex = pageIndex+1;
        // With one page, rightPageIndex 1 is never below pageCount(), so this move also does
        // nothing.
        if (rightPageIndex < this.pageCount()) {
                BookshelfPage startpage = getBookshelfPage(pageIndex);
                BookshelfPage landingPage = getBookshelfPage(rightPageIndex);
                
                BookshelfItem item = startpage.removeItem(itemIndex);
                landingPage.addItem(item);
        }

	}

	/**
	 * ItemのIndexを指定して、Itemを削除する
	 *
	 */
	@Override
	public void deleteItem(int pageIndex, int itemIndex) {
        BookshelfPage page = getBookshelfPage(pageIndex);
        // Only the page entry is removed. The cover bitmap stays in BitmapCache until
        // removeFromBitmapCache is called with its path.
        page.deleteItem(itemIndex);

	}
	
    /**
     * 削除（×）の位置
     */
	@Override
	public int deleteDropZoneLocation() {
       // The grid places its delete drop zone at the bottom.
       return PagedDragDropGridAdapter.BOTTOM;
	}
	
	/**
	 * 指定位置のItemを返す（範囲外の場合はnull）
	 */
	@Override
	public Object getItemAt(int pageIndex, int itemIndex) {
		Object item  = null;
		// Unlike getBookshelfItem, both indexes are range-checked, so out-of-range or negative
		// positions return null instead of throwing.
		if (pageIndex >= 0 && pageCount() > pageIndex) {
        	BookshelfPage page = getBookshelfPage(pageIndex);
        	if (itemIndex >= 0 && page.getItems().size() > itemIndex) {

        		item = page.getItems().get(itemIndex);
        	}
        }
		return item;
	}
	
	/**
	 * 削除を有効にする
	 */
	@Override
	public boolean showRemoveDropZone() {
	   return true;
	}
	
	
	/**
	 * 全てのImageViewの画像を解除する
	 */
	public boolean removeAllImageViewItems() {
		// allVisible never changes, so this always returns true.
		boolean allVisible = true;

		//全てのカードを解除
		for (int i = 0; i < imageViewList.size(); i++) {
			if (imageViewList.get(i) != null) {

				//カードを削除
				imageViewList.get(i).setImageDrawable(null);
			}
		}
		
		return allVisible;
	}
	
	public void removeFromBitmapCache(String key){
		// The key must be the cover file path, the same key decodeFile stores under.
		bitmapCache.removeFromCache(key);
	}

}
