/*
 * Static helpers that read content metadata and check which files of a content item exist on local
 * storage. getContent looks up one book row through YubiDbManager. The slide lister turns a
 * directory listing into sorted relative names. getNotExistPageNoList compares the page table in
 * the content's own SQLite file against image files on disk, then adds link targets that point at
 * pages whose files are absent. Each helper opens its database connection and closes it in a
 * finally block before returning, so no handle outlives the call.
 */
package com.melraro.android.syrefen.lib.database;

import android.content.Context;
import android.util.Log;

import com.melraro.android.syrefen.lib.file.AppStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContentBook {
	
	/**
	 * Looks up the book row by numeric code. The manager is closed before the caller sees the
	 * result, so the returned row must not depend on an open connection.
	 */
	public static YubiDbOpenHelper.db_content_book getContent(Context context, Integer book_code){	
		YubiDbManager yubiDb = null;
		try{
			yubiDb = new YubiDbManager(context);
			YubiDbOpenHelper.db_content_book cb = yubiDb.getOneContentBook(book_code);
			return cb;
		}finally{
			yubiDb.close();
		}
	}
	
	/**
	 * Same lookup as the numeric overload, keyed by the content key string.
	 */
	public static YubiDbOpenHelper.db_content_book getContent(Context context, String content_key){	
		YubiDbManager yubiDb = null;
		try{
			yubiDb = new YubiDbManager(context);
			Log.v("ContentBook", "yubiDb : " +  yubiDb);
			YubiDbOpenHelper.db_content_book cb = yubiDb.getOneContentBook(content_key);
			Log.v("ContentBook", "cb : " +  cb);
			return cb;
		}finally{
			yubiDb.close();
		}
	}
	
	/**
	 * Returns the slide file names under the content's "slide" folder as paths relative to the
	 * content folder, without ".dat". For example, <content>/slide/001.dat becomes "slide/001". A
	 * missing folder makes listFiles return null, which gives an empty list.
	 */
	public static ArrayList<String> getContentSlideImageFileList(String code, String book_code){
		
		File dir = new File(AppStorage.getPathContent(code, book_code)+"/slide");
		// スライド一覧を取得
		ArrayList<File> files = new ArrayList<File>();
		ArrayList<String> files_list = new ArrayList<String>();  
		
		File[] dirFiles = dir.listFiles();
		
		// スライドをファイル名の昇順に
		if (dirFiles != null) {
			for(File file : dirFiles) {	
				files.add(file);
			}
		    // Sorts by plain String order of the file name, so "10" sorts before "9" unless names
		    // are zero-padded.
		    Collections.sort(files, new Comparator<File>() {
		        @Override
		        public int compare(final File object1, final File object2) {
		            return object1.getName().compareTo(object2.getName());
		        }
		    });
		}
		
		// リスト化 
		String custom_files = null;
		if(files.size() > 0){
			for(int i=0;i<files.size();i++){
				custom_files = files.get(i).toString();     			
				// Removing the content path plus "/" leaves the "slide/" prefix in each entry.
				custom_files = custom_files.replace(AppStorage.getPathContent(code, book_code)+"/", "");
				// replace strips every ".dat" in the name, not only a trailing one.
				custom_files = custom_files.replace(".dat", "");
				files_list.add(custom_files);
			}
		}
		
		return files_list;
	}
	
	
	/**
	 * Returns page numbers whose large image file is missing, followed by link target pages that
	 * have no image file. A page that is both missing and a link target appears twice, and pages
	 * follow the unordered order of the page query.
	 */
	public static List<Integer> getNotExistPageNoList(String code, String book_code){
		
		List<Integer> page_no_list = new ArrayList<Integer>();
		List<Integer> page_exist_list = new ArrayList<Integer>();
		List<Integer> show_page_list = new ArrayList<Integer>();
		
		YubiDbContentManager yubiDb = null;
		
		// ページ一覧を取得
		List<YubiDbContentManager.db_page> page_list = null;
		try {
            yubiDb = new YubiDbContentManager(code, book_code);
            page_list = yubiDb.getPageNoList();
		} finally {
            yubiDb.close();
		}
		if(page_list.size() > 0){
			for(int i=0;i<page_list.size();i++){
				
				// The image column is a template. "%@" is swapped for "large" and ".dat" is
				// appended. For example, "p01_%@" checks <content>/p01_large.dat.
				String page_image_path = page_list.get(i).image.replace("%@", "large");
				page_image_path = page_image_path+".dat";
				
				String strDecFile = AppStorage.getPathContent(code, book_code) + "/" + page_image_path;
				File decFile = new File(strDecFile);   
				
				if(decFile.exists() == false){
					// 未取得ページ番号格納
					page_no_list.add(page_list.get(i).page);
				}else{
					// 取得済みページ番号格納
					page_exist_list.add(page_list.get(i).page);
				}	
			}
		}
		
		YubiDbContentManager yubiDb1 = null;
		List<Integer> link_page_no_list;
		try {
            yubiDb1 = new YubiDbContentManager(code, book_code);
            // A second connection is opened after the first is closed. It asks for distinct link
            // targets that are not among the pages already found on disk.
            link_page_no_list = yubiDb1.getLinkPageNoNotList(page_exist_list);
		} finally {
            yubiDb1.close();
		}
		
		// 未取得リンク先のページ番号を格納
		if(link_page_no_list.size() > 0){
			for(int i=0;i<link_page_no_list.size();i++){
				page_no_list.add(link_page_no_list.get(i));
			}
		}
		
		return page_no_list;
	}
}
