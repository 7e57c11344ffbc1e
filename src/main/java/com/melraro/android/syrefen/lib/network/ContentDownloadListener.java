package com.melraro.android.syrefen.lib.network;

/**
 * Callbacks for a content download: completion with the book's id, partial update, or failure.
 */
public interface ContentDownloadListener {
	/**
	 * 正常終了.
	 */
	public void onComplete(Integer contentBookId);

	public void onFragmentUpdate();

	/**
	 * 異常終了.
	 */
	public void onErrorDownload();
}
