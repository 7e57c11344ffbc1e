/*
 * Callback a screen implements to respond to the bookshelf action-menu item.
 */
package com.melraro.android.syrefen.lib;

public interface actionMenuBookshelfListenerInterface {

	public void actionMenuBookshelf();
}
