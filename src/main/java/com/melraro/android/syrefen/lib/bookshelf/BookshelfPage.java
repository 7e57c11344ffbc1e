package com.melraro.android.syrefen.lib.bookshelf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 本棚の1ページ分のItem
 */
public class BookshelfPage {

	private List<BookshelfItem> items = new ArrayList<BookshelfItem>();

	public List<BookshelfItem> getItems() {
		return items;
	}

	public void setItems(List<BookshelfItem> items) {
		this.items = items;
	}

	public void addItem(BookshelfItem item) {
		items.add(item);
	}

	public BookshelfItem removeItem(int index) {
		return items.remove(index);
	}

	public void swapItems(int indexA, int indexB) {
		Collections.swap(items, indexA, indexB);
	}

	public void deleteItem(int index) {
		items.remove(index);
	}
}
