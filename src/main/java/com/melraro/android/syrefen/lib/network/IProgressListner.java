/*
 * Event listener with one callback, through which ContentsDownloader reports its download
 * progress.
 */
package com.melraro.android.syrefen.lib.network;

import java.util.EventListener;

public interface IProgressListner extends EventListener {

	/**
	 * 進捗(%値0-100)を通知する.<br>
	 * 
	 * @param progress
	 *            進捗(%値0-100)
	 */
	void onProgressUpdate(int progress);
}
