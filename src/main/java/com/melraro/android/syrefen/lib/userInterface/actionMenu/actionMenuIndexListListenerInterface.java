package com.melraro.android.syrefen.lib.userInterface.actionMenu;

/**
 * Callback fired by the index list and index search screens' return button.
 */
public interface actionMenuIndexListListenerInterface {
	abstract void actionMenuIndexListReturn();
}
