package com.melraro.android.syrefen.lib.network;

/**
 * Callbacks for a content download: completion with an event number, partial update, or failure.
 */
public interface ContentDownloadListener {
	/**
	 * 正常終了.
	 */
	public void onComplete(Integer eventNo);

	public void onFragmentUpdate();

	/**
	 * 異常終了.
	 */
	public void onErrorDownload();
}
