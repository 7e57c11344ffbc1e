/*
 * Keeps decoded page bitmaps for the current page and its two neighbours, decoding them on
 * background threads. setPageMove, setPageNext, setPageBack and setPageDeals change mPage and call
 * startThread. startThread drops bitmaps outside the window, then starts one decode thread for the
 * first missing page, checking current, next and previous in that order. Each finished thread
 * starts the next missing neighbour in the same way. The three getters join those threads in chain
 * order before reading the shared synchronized map. setImageList must run before any navigation,
 * because page counts and decode paths come from mFileList; close recycles every bitmap and clears
 * the history.
 */
package com.melraro.android.syrefen.lib.multimedia;

import android.content.Context;
import android.graphics.Bitmap;

import com.melraro.android.syrefen.lib.database.YubiDbOpenHelper;
import com.melraro.android.syrefen.lib.encript.YubiEncDecManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class YubiBitmapManager {
	
	// コンテキスト
	protected Context mContext = null;
	
	// スレッド群
	// 現在のページ見開きのスレッド
	protected volatile Thread    mThreadNow  = null;
	// 次のページ見開きのスレッド
	protected volatile Thread    mThreadNext = null;
	// 前のページ見開きのスレッド
	protected volatile Thread    mThreadBack = null;
	
	// 処理中のイメージのファイル名
	protected List<String> mFileList        = null;
	// 現在表示ページNo
	protected volatile int mPage = 0;
	// 処理したイメージのMap key = ページNo value = Bitmap
	protected Map<Integer, Bitmap> mPageData = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());
	/**
	 * Supplies the lang and content_key values that each decode thread passes to
	 * YubiEncDecManager.getBitmap.
	 */
	private  YubiDbOpenHelper.db_content_book mCbinfo;
	// ページスタック
	protected Stack<Integer> mPageStack = new Stack<Integer>();
 
	/**
	 * コンストラクタ
	 * @param context
	 * @param cbinfo
	 */
	public YubiBitmapManager(Context context, YubiDbOpenHelper.db_content_book cbinfo) {
		// コンテキスト
		mContext = context;
		mCbinfo = cbinfo;
	}
	
	/**
	 * 画像ファイルリスト(%@付)をセット
	 * @param fileList
	 */
	public void setImageList(List<String> fileList) {
		// Keeps the caller's own list and rewrites its entries in place, so the caller sees the
		// change: "p1_%@" becomes "p1_large". A null list throws at size().
		mFileList = fileList;
		for(int i=0; i< mFileList.size(); i++){
			String strLarge = mFileList.get(i).replace("%@", "large");			
			mFileList.set(i, strLarge);
		}
	}

	/**
	 * ファイルの数を取得
	 */
	public int getPageLeneth() {
		// Throws NullPointerException if setImageList has not been called yet.
		return mFileList.size();
	}
	
	/**
	 * ファイルリストを取得
	 */
	public List<String> getFileList () {
		return mFileList;
	}

	public int getNowPageNo() {
		return mPage;
	}

	/**
	 * Nextのページが存在するか判定する
	 * @return
	 */
	public boolean getPageNextExists() {
		// With 10 pages, a next page exists only on pages 0 to 8.
		return (this.mPage < getPageLeneth() - 1);
	}

	/**
	 * Backのページが存在するか判定する
	 * @return
	 */
	public boolean getPageBackExists() {
		return (this.mPage > 0);
	}
	
	/**
	 * ページを指定する
	 * @param page
	 */
	public void setPageMove(int page) {
		// No range check here, so page must lie in 0 to size-1; the decode thread calls
		// mFileList.get(page) with it.
		this.mPage = page;
		//履歴を残す
		setPageStack(mPage);
		startThread();
	}

	/**
	 * ページを一つ進める
	 */
	public boolean setPageNext() {
		boolean isSuccess = true;
		
		if (getPageNextExists() == false) {
			isSuccess = false;
		} else {
			this.mPage++;
			//履歴を残す
			setPageStack(mPage);
			startThread();
		}
		
		return isSuccess;		
	}

	/**
	 * ページを一つ戻す
	 */
	public boolean setPageBack() {
		boolean isSuccess = true;
		
		if (getPageBackExists() == false) {
			isSuccess = false;
		} else {
			this.mPage--;
			//履歴を残す
			setPageStack(mPage);
			startThread();
			
		}
		
		return isSuccess;		
	}
	
	/**
	 * Callers pass mPage, so pushing mPage equals pushing page. The Integer on top is unboxed for
	 * the comparison, so moving to the page already on top adds no duplicate.
	 */
	protected void setPageStack(int page) {
		if (mPageStack.empty()) {
			mPageStack.push(mPage);
		} else {
			// ページが違った場合、しまう
			if (mPageStack.peek() != page) {
				mPageStack.push(mPage);
			}
		}	
	}

	/**
	 * 履歴を一つ戻す
	 */
	public boolean setPageDeals() {
		// With history [0, 1, 2], this pops 2, sets mPage to 1 and leaves [0, 1]. It pushes
		// nothing, and one entry or fewer means there is no earlier page.
		boolean isSuccess;

		if (mPageStack.size() <= 1) {
			isSuccess = false;
		} else {
			mPageStack.pop();	// 現在見ているページ
			mPage = mPageStack.peek();	// 一個前のページ
			startThread();
			isSuccess = true;
		}
		 
		return isSuccess;
	}
	
	/**
	 * スレッドをスタートさせる
	 */
	public void startThread() {
		// 前後のページのデータを処理
		removeOutsideData();
		
		// 該当ページのデータが無いかどうか
		if (mPageData.containsKey(mPage) == false) {
			// 現在のスレッドを稼働
			mThreadNow = runThread(mContext, mPage);
			// Only one thread starts per call; on page 5 with 5 cached and 6 missing, only page 6
			// is decoded here, and the chain fills in the rest.
			mThreadNow.start();
			
		} else if (mPage + 1 <= getPageLeneth() - 1 && mPageData.containsKey(mPage + 1) == false) {
			// 次のスレッドを稼働
			mThreadNext = runThread(mContext, mPage + 1);
			mThreadNext.start();
			
		} else if (mPage - 1 >= 0 && mPageData.containsKey(mPage - 1) == false) {
			// 一個前のスレッドを稼働
			mThreadBack = runThread(mContext, mPage - 1);
			mThreadBack.start();
		}
	}
	
	/**
	 * 表示しているページより離れているページを取り除く
	 */
	protected void removeOutsideData() {
		// Recycles and drops everything outside mPage-1 to mPage+1; on page 5, keys 4, 5 and 6
		// stay. Removal goes through the iterator so the loop can keep iterating; the decode
		// threads wait on the map meanwhile.
		synchronized (mPageData) {
			Set<Integer> keySet = mPageData.keySet();
			for (Iterator<Integer> ite = keySet.iterator(); ite.hasNext();) {
				// ひとつ取り出し
				Integer key = ite.next();
				
				// キーが、現在表示ページの前後以外は取り除く
				if (key < mPage - 1 || mPage + 1 < key) {
					// Recycling before the entry is dropped frees the bitmap's pixel memory at
					// once rather than waiting for it to be collected.
					Bitmap bitmap = mPageData.get(key);
					if (bitmap != null) {
						bitmap.recycle();
					}
					
					ite.remove();
				}
			}
		}
	}
	
	/**
	 * 現在のイメージ群をクローズ
	 */
	public void close() {
		synchronized (mPageData) {
			Set<Integer> keySet = mPageData.keySet();
			for (Iterator<Integer> ite = keySet.iterator(); ite.hasNext();) {
				// ひとつ取り出し
				Integer key = ite.next();
				
				Bitmap bitmap = mPageData.get(key);
				if (bitmap != null) {
					bitmap.recycle();
				}
				
				ite.remove();
			}
		}
		
		// mPage is left unchanged; only the bitmaps and the page history are cleared.
		mPageStack.clear();
	}
	
	/**
	 * 指定ページのイメージを生成するスレッドを返す
	 * @param context
	 * @return
	 */
	protected Thread runThread(final Context context, final int page) {
		return new Thread(new Runnable() {
			@Override
			public void run() {
				// bitmap生成
				// デコードが必要なので
				Bitmap firstbmp = YubiEncDecManager.getBitmap( mCbinfo.lang, mCbinfo.content_key, mFileList.get(page)+".dat");
				
				mPageData.put(page, firstbmp);
				
				// Reads mPage when the decode ends rather than the page it was given, so if the
				// reader has moved on, the chain follows the new current page.
				if (mPage + 1 <= mFileList.size() - 1 && mPageData.containsKey(mPage + 1) == false) {
					// 次のスレッドを稼働
					mThreadNext = runThread(context, mPage + 1);
					mThreadNext.start();
					
				} else if (mPage - 1 >= 0 && mPageData.containsKey(mPage - 1) == false) {
					// 一個前のスレッドを稼働
					mThreadBack = runThread(context, mPage - 1);
					mThreadBack.start();
				}
			}
		});
	}
	
	public Bitmap getBitmapNowPage() {
		//スレッド終了まで待つ
		try {
			if(mPageData.containsKey(mPage) == false){
				// Assumes a navigation call already started mThreadNow for this page; an earlier
				// page's thread would return before this page's bitmap exists.
				mThreadNow.join();
			}
			
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
				
		return mPageData.get(mPage);		
	}
	
	public Bitmap getBitmapNextPage() {
		Bitmap bitmap = null;
		
		// Returns null on the last page.
		if (!getPageNextExists()) {
			
		} else {
			//スレッド終了まで待つ
			try {
				if(mPageData.containsKey(mPage+1) == false){
					// The current page's thread starts the next page's when it ends.
					mThreadNow.join();
					mThreadNext.join();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			bitmap = mPageData.get(mPage + 1);
		}
		
		return bitmap;
	}
	
	public Bitmap getBitmapBackPage() {
		Bitmap bitmap = null;

		// Returns null on the first page.
		if (!getPageBackExists()) {
			
		} else {
			//スレッド終了まで待つ
			try {
				if(mPageData.containsKey(mPage-1) == false){
					// The chain runs current, next, then previous page; each thread starts the one after it.
					mThreadNow.join();
					// On the last page the next-page branch never runs, so mThreadNext can still
					// be null here.
					if (mThreadNext != null) {
						mThreadNext.join();
					}
					mThreadBack.join();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	
			bitmap = mPageData.get(mPage - 1);
		}

		return bitmap;
	}

}
