package com.melraro.android.syrefen.lib;

/**
 * ドロワーメニューの1行（タイトルとアイコン）
 */
public class MainMenuListArrayItem {

	/**
	 * タイトル（"dummy"はスペーサー行）
	 */
	private String title;
	/**
	 * アイコンのリソースID
	 */
	private int img;

	public MainMenuListArrayItem(String title, int img) {
		this.title = title;
		this.img = img;
	}

	public String getTitle() {
		return title;
	}

	public int getImg() {
		return img;
	}
}
