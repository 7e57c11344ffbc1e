/*
 * Contract between PagedDragDropGrid and its data source: grid and page sizes, per-cell views and
 * item lookups, and the edits a drag-and-drop applies: swap, move to the previous or next page,
 * and delete.
 */
package com.melraro.android.syrefen.lib.bookshelf;

import android.view.View;

public interface PagedDragDropGridAdapter {
	
    public final static int TOP = 1; 
    public final static int BOTTOM = 2;
    /**
     * rowCount may return AUTOMATIC (-1) to leave the row count open. TOP and BOTTOM are the
     * values deleteDropZoneLocation may return.
     */
    public final static int AUTOMATIC = -1;
    int rowCount();
    int columnCount();
    int pageCount();
    int itemCountInPage(int page);
    int deleteDropZoneLocation();
    boolean showRemoveDropZone();
    boolean disableZoomAnimationsOnChangePage();
    int getPageWidth(int page);
    int getPageHeight(int page);
    View view(int page, int index);
    Object getItemAt(int page, int index);
    void printLayout(); 
    void swapItems(int page, int index1, int index2);
    void moveItemToPreviousPage(int page, int index);  
    void moveItemToNextPage(int page, int index);  
    void deleteItem(int page, int index);
 
}
