/*
 * Callbacks for the camera action-menu items: light toggle and camera turn.
 */
package com.melraro.android.syrefen.lib;

public interface actionMenuCameraListenerInterface {

	public void actionMenuCameraLight();

	public void actionMenuCameraTurn();

}
