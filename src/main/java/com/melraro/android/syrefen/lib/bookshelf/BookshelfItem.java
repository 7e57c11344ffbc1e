package com.melraro.android.syrefen.lib.bookshelf;

/**
 * 本棚の1冊（content_bookの1行と選択状態）
 */
public class BookshelfItem {

	private int id;
	private String lang;
	private String contentKey;
	private int grade;
	private String title;
	private String purchaseDate;
	private String version;
	private String fileSize;
	private int downloadFlg;
	private int favoritesFlg;
	private int updateFlg;
	private int upgradeFlg;
	private boolean selectionFlg;

	public BookshelfItem(int id, String lang, String contentKey, int grade, String title,
			String purchaseDate, String version, String fileSize, int downloadFlg,
			int favoritesFlg, int updateFlg, int upgradeFlg, boolean selectionFlg) {
		this.id = id;
		this.lang = lang;
		this.contentKey = contentKey;
		this.grade = grade;
		this.title = title;
		this.purchaseDate = purchaseDate;
		this.version = version;
		this.fileSize = fileSize;
		this.downloadFlg = downloadFlg;
		this.favoritesFlg = favoritesFlg;
		this.updateFlg = updateFlg;
		this.upgradeFlg = upgradeFlg;
		this.selectionFlg = selectionFlg;
	}

	public int getId() {
		return id;
	}

	public String getLang() {
		return lang;
	}

	public String getContentKey() {
		return contentKey;
	}

	public int getGrade() {
		return grade;
	}

	public String getTitle() {
		return title;
	}

	public String getPurchaseDate() {
		return purchaseDate;
	}

	public String getVersion() {
		return version;
	}

	public String getFileSize() {
		return fileSize;
	}

	public int getDownloadFlg() {
		return downloadFlg;
	}

	public int getFavoritesFlg() {
		return favoritesFlg;
	}

	public int getUpdateFlg() {
		return updateFlg;
	}

	public int getUpgradeFlg() {
		return upgradeFlg;
	}

	public boolean getSelectionFlg() {
		return selectionFlg;
	}

	public void setSelectionFlg(boolean selectionFlg) {
		this.selectionFlg = selectionFlg;
	}
}
