/*
 * Listener called with the grid and the new page index when the paged grid changes page.
 */
package com.melraro.android.syrefen.lib.bookshelf;

public interface OnPageChangedListener { 
  
	/**
	 * ページ遷移時の制御
	 */
	void onPageChanged(PagedDragDropGrid grid,  int page);
}
