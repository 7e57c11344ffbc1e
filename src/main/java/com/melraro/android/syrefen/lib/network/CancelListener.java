package com.melraro.android.syrefen.lib.network;

import java.util.EventListener;

/**
 * キャンセルの通知してくれるリスナ.
 */
public interface CancelListener extends EventListener {

	/**
	 * キャンセルが呼ばれたら呼び出されるメソッド.<br>
	 */
	void onCancel();
}
