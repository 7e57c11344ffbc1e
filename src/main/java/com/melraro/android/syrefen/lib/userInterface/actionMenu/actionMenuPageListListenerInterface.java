/*
 * Single callback for the return button on a page list screen.
 */
package com.melraro.android.syrefen.lib.userInterface.actionMenu;

public interface actionMenuPageListListenerInterface {
	abstract void actionMenuPageListReturn();
}
