/*
 * Runs an index word search on a background thread and reports the result through a callback.
 * doInBackground opens a YubiDbContentManager for the book's language and content key, builds the
 * word list and closes the manager. onPostExecute hides the dialog and calls onTaskFinished, and
 * from then on getDbWordList returns the list.
 */
package com.melraro.android.syrefen.lib.userInterface.contentsViewer;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.melraro.android.syrefen.lib.database.YubiDbContentManager;
import com.melraro.android.syrefen.lib.database.YubiDbContentManager.db_word;
import com.melraro.android.syrefen.lib.database.YubiDbOpenHelper.db_content_book;
import com.melraro.android.syrefen.lib.map.AsyncTaskCallbacks;

import java.util.List;

/** 
 * インデックス単語検索実行クラス
 **/
public class IndexKeyWordSearchTask extends AsyncTask< String , Integer , List<db_word> > {

	private AsyncTaskCallbacks mCallback = null;
    Context mContext;
    db_content_book mCbInfo;
    Dialog mDialog;
    
    /**
     * Set in doInBackground and read through getDbWordList; it is null until the task has run.
     */
    List<db_word> results;
    public IndexKeyWordSearchTask(Context context,
    							  db_content_book cbInfo,
    							  Dialog dialog,
    							  AsyncTaskCallbacks callback){
        this.mContext = context;
        this.mCbInfo = cbInfo;
        mDialog = dialog;
        this.mCallback = callback;
    }

	// タスク起動
    @Override
    protected List<db_word> doInBackground(String... params) {
    	
    	// DB検索
    	List<db_word> mDb_words;
    	YubiDbContentManager yubiDbContentManager = null;
        try{
        	yubiDbContentManager = new YubiDbContentManager(mCbInfo.lang, mCbInfo.content_key);
        	// params[0] is the search word, and any further parameters are ignored.
        	mDb_words = makeWordList(yubiDbContentManager, params[0]);
        }finally{
        	yubiDbContentManager.close();
        }
    	results = mDb_words;
    	
        return mDb_words;
    }
    
    // タスク終了
    @Override
    protected void onPostExecute(List<db_word> result) {
    	super.onPostExecute(result);
    	// The dialog is hidden before the callback runs, so the listener no longer sees it on screen.
    	mDialog.hide();
        mCallback.onTaskFinished(); // If you want to pass something back to the listener add a param to this method 
    }
    
    /**
     * 検索結果の単語リストを返す
     * @return 単語リスト
     */
    public List<db_word> getDbWordList(){
    	return results;
    }
    
	/**
	 * 単語リストを生成する
	 * @param yubiDbContentManager 検索に使用するDB
	 * @param word 検索単語
	 * @return 単語リスト
	 */
	private List<db_word> makeWordList(YubiDbContentManager yubiDbContentManager, String word) {
		List<db_word> list = null;
		
		// フリーワードの場合、スペースをワイルドカードに置換して LIKE文の書式に合わせる
		String wordSearch = trimSpace(word).replaceAll(" ", "%")
										   .replaceAll("　", "%"); // 全角スペースにも対応
		
		String countLenght = null;
		int count = 0;
		
		// 検索する文字数が3文字以上の時のみ、語尾を削りながら再検索する
		
		countLenght = wordSearch.replaceAll("%", "");
		// Counts only real characters and ignores the % wildcards; for example "ab cd" becomes
		// "ab%cd" with a count of 4.
		count = countLenght.length();
		
		if(count > 2){
			// 単語リストを生成
			do{
				// リストが空の場合、語尾を削ってリスト生成をやり直す
				list = yubiDbContentManager.getWordList(wordSearch);
				if(list == null || list.isEmpty()){
					// 語尾から1文字削って再度検索実行
					wordSearch = wordSearch.substring(0, (wordSearch.length() - 1));
					countLenght = wordSearch.replaceAll("%", "");
					count = countLenght.length();
				}else{
					return list;
				}
			}while(list.isEmpty() && count > 1);
		}else{
			// 先頭・終了のLIKE句ワイルドカードは加工しない
			list = yubiDbContentManager.getWordList(wordSearch);
		}
		
		return list;
	}
    
	/**
	 * 先頭・最後尾のスペースを削除する
	 * @param word
	 * @return
	 */
	private String trimSpace(String word) {
        char[] value = word.toCharArray();
        int st = 0;
        int len = value.length;
        
        // Works like String.trim, but also strips the full-width space; anything up to U+0020
        // counts as space. An all-space word gives an empty string.
        while ((st < len) && ((value[st] <= ' ') || (value[st]  == '　'))) {
            st++;
        }
        while ((st < len) && ((value[len - 1] <= ' ') || (value[len - 1] == '　'))) {
            len--;
        }
        return ((st > 0) || (len < value.length)) ? word.substring(st, len) : word;
	}

}
