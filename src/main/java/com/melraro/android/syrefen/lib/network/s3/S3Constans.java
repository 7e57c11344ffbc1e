/*
 * Integer ids for the book-related loaders; each value is distinct, so their loads stay apart in
 * the loader manager.
 */
package com.melraro.android.syrefen.lib.network.s3;

public class S3Constans {
	/** 電子書籍の一覧を取得する */
	public static final int LOADER_ID_BOOKINFO = 101;
	
	/** 電子書籍のコンテンツを取得する */
	public static final int LOADER_ID_CONTENT = 104;

	/** 電子書籍の圧縮ファイルを展開する */
	public static final int LOADER_ID_UNZIP = 105;
	
	/** 電子書籍のXmlファイルを取得する */
	public static final int LOADER_ID_XML = 106;
	
	/** 電子書籍のスモールカバーを取得する */
	public static final int LOADER_ID_COVER = 107;

}
