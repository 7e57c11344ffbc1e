/*
 * Callbacks for the notes screen's action-menu items: Twitter, edit note, delete note, and return
 * to the book list.
 */
package com.melraro.android.syrefen.lib;

public interface actionMenuNotesListenerInterface {


	/**
	 * twitter時イベント。
	 *
	 */
	public void actionMenuNotesTwitter();

	/**
	 * 付箋編集時イベント。
	 *
	 */
	public void actionMenuNotesEdit();

	/**
	 * 付箋削除時イベント。
	 *
	 */
	public void actionMenuNotesDelete();

	/**
	 * 書籍一覧に戻る時イベント。
	 *
	 */
	public void actionMenuNotesReturn();

}
