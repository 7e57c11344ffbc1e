package com.melraro.android.syrefen.lib.map;

/**
 * One cell of the category strip, read from res/xml/category.xml. Every field is a resource name
 * (string, drawable, color) except keyWord, the Places type searched for.
 */
public class CategoryItem {

	private String title = "";
	private String keyWord = "";
	private String drawId = "";
	private String textColor = "";
	private String borderColor = "";

	public CategoryItem() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	public String getDrawId() {
		return drawId;
	}

	public void setDrawId(String drawId) {
		this.drawId = drawId;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public String getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(String borderColor) {
		this.borderColor = borderColor;
	}
}
