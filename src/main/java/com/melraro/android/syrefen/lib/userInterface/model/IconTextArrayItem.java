/*
 * Holds one row of the table-of-contents list. The constructor sets a thumbnail, item name,
 * caption, page and heading flag, and the getters only read them back, so nothing in this class
 * changes a row after it is built.
 */
package com.melraro.android.syrefen.lib.userInterface.model;

import android.graphics.Bitmap;

/**
 * リスト表示用アイテム（目次一覧の1行）
 */
public class IconTextArrayItem
{
    private Bitmap image;
    private String section;
    private String caption;
    private int page;
    /**
     * The constructor's javadoc gives 1 for a heading row and 0 for a page row, but any int is
     * stored unchecked.
     */
    private int headingFlg;

    /**
     * コンストラクタ
     * @param image サムネイル（ヘッダはnull）
     * @param section 項目名
     * @param caption 表示文字列
     * @param page ページ番号+1（ヘッダは0）
     * @param headingFlg 1:ヘッダ 0:ページ
     */
    public IconTextArrayItem(Bitmap image, String section, String caption, int page, int headingFlg)
    {
        this.image = image;
        this.section = section;
        this.caption = caption;
        this.page = page;
        this.headingFlg = headingFlg;
    }

    public Bitmap getImage()
    {
        return image;
    }

    public String getSection()
    {
        return section;
    }

    public String getCaption()
    {
        return caption;
    }

    public int getPage()
    {
        return page;
    }

    public int getHeadingFlg()
    {
        return headingFlg;
    }
}
