/*
 * Holds one row of the notes list: the note id plus the title and modified text, which the adapter
 * shows unchanged and which have no setters after construction.
 */
package com.melraro.android.syrefen.lib.memo;

/**
 * NOTE一覧の一行分のデータ
 */
public class NotesListTextArrayItem {

	// NOTEのID(notesテーブルのid)
	private int id;
	// タイトル
	private String title;
	// 更新日時
	private String modified;

	/**
	 * コンストラクタ
	 */
	public NotesListTextArrayItem(int id, String title, String modified) {
		this.id = id;
		this.title = title;
		this.modified = modified;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getModified() {
		return modified;
	}
}
