/*
 * Callback a screen implements for the camera roll's cancel item.
 */
package com.melraro.android.syrefen.lib;

public interface actionMenuCameraRollListenerInterface {

	/**
	 * やめる時中時イベント。
	 *
	 */
	public void actionMenuCameraRollCancel();

}
