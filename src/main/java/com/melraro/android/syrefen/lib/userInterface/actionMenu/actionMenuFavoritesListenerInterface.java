package com.melraro.android.syrefen.lib.userInterface.actionMenu;

/**
 * Callbacks for the favorites action bar buttons; the index detail screens implement both as empty
 * methods.
 */
public interface actionMenuFavoritesListenerInterface {
	abstract void actionMenuFavoritesEdit();
	abstract void actionMenuFavoritesReturn();
}
