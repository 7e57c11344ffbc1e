package com.melraro.android.syrefen.lib.userInterface.actionMenu;

/**
 * Implemented by both index list screens; each pops one back stack entry.
 */
public interface actionMenuIndexListListenerInterface {
	abstract void actionMenuIndexListReturn();
}
