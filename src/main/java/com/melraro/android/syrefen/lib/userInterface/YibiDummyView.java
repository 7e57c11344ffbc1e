/*
 * An ImageView subclass with no added behavior, built only through the constructor that takes
 * layout attributes.
 */
package com.melraro.android.syrefen.lib.userInterface;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ダミーのImageViewを実装したもの
 *
 */
public class YibiDummyView extends ImageView {
	
	/**
	 * コンストラクタ
	 * @param context
	 * @param attrs
	 */
	public YibiDummyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
