/*
 * Checked exception type that adds nothing beyond a fixed serialization version.
 */
package com.melraro.android.syrefen.lib.network;

public class DownloaderException extends Exception{

	private static final long serialVersionUID = 1L;

}
