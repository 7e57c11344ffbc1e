/*
 * Callback for the camera preview's Twitter action-menu item.
 */
package com.melraro.android.syrefen.lib;

public interface actionMenuCameraPreviewListenerInterface {

	public void actionMenuCameraTwitter();

}
