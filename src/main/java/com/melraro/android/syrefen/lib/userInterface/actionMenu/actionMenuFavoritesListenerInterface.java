package com.melraro.android.syrefen.lib.userInterface.actionMenu;

/**
 * Callbacks for the favorites action bar buttons; IndexListDetailFragment implements both as empty
 * methods.
 */
public interface actionMenuFavoritesListenerInterface {
	abstract void actionMenuFavoritesEdit();
	abstract void actionMenuFavoritesReturn();
}
