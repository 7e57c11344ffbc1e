/*
 * Callback a screen implements for the map action-menu's store-switching item.
 */
package com.melraro.android.syrefen.lib;

public interface actionMenuMapListenerInterface {


	/**
	 * 店舗切換にのイベント。
	 *
	 */
	public void actionMenuSwitching();

}
