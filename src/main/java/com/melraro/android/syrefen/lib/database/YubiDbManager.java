/*
 * Wraps one writable SQLite connection and gives the app its reads and writes over the book
 * catalog, its bookshelf lists, per-book favorites and usage history, and notes. The constructor
 * opens the connection once; every later method runs on that same connection until close()
 * releases it, so close() must come last. Most queries build SQL text, run it through rawQuery,
 * copy each cursor row into a holder object from YubiDbOpenHelper, and close the cursor. Deleting
 * a book fans out through setDeleteBookshelfCommon, which clears the favorites, history, phrase
 * and word tables for that book id.
 */
package com.melraro.android.syrefen.lib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melraro.android.syrefen.lib.database.YubiDbOpenHelper.db_bookshelf_list;
import com.melraro.android.syrefen.lib.database.YubiDbOpenHelper.db_content_favorites;
import com.melraro.android.syrefen.lib.database.YubiDbOpenHelper.db_content_usage_history;
import com.melraro.android.syrefen.lib.database.YubiDbOpenHelper.db_notes;
import com.melraro.android.syrefen.lib.database.YubiDbOpenHelper.db_notes_list;
import com.melraro.android.syrefen.lib.etc.AppUtility;
import com.melraro.android.syrefen.lib.network.s3.S3Utils;
import com.melraro.android.syrefen.lib.settings.SettingManager;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class YubiDbManager {

    /**
     * Receives the failure outcomes of setInsertContentFavoritesList; a success is reported only
     * through that method's true return value.
     */
    public interface YubiDbManagerContentFavoritesListCallbascks extends EventListener {
        /** エラー */
        void onError();

        /** 登録数制限超えエラー　*/
        void onLimitError();

        /** 一意制約エラー */
        void onUniqueError();
    }

	/**
	 * Helper that creates or opens the database file; kept so close() can release it after the
	 * connection.
	 */
	private YubiDbOpenHelper dbh = null;
	/**
	 * Shared connection used by every query and write below; it is null after close(), so any
	 * later call throws.
	 */
	private SQLiteDatabase db = null;

	/**
	 * getWritableDatabase opens the database here, so the constructor does disk work and any open
	 * failure surfaces from it.
	 */
	public YubiDbManager(Context context) {
		dbh = new YubiDbOpenHelper(context);
		db = dbh.getWritableDatabase();
	}

	/**
	 * Closes the connection before its helper and nulls both fields, so a second close() is a
	 * no-op.
	 */
	public void close() {
		if (db != null) {
			db.close();
			db = null;
		}
		if (dbh != null) {
			dbh.close();
			dbh = null;
		}

	}

	/**
	 * Empties only these three tables; bookshelf, favorites, history, book_xml and notes rows are
	 * left as they are.
	 */
	public void deleteAllData() {
		String[] tables = new String[]{
				"content_favorites",
				"content_usage_history",
				"content_book",
		};
		for (String table : tables) {
			db.delete(table, null, null);
		}
	}
	
	/**
	 * Deletes every row of whatever table name is passed, with no check of the name.
	 */
	public void deleteTableData(String table) {
		db.delete(table, null, null);
	}

	/**
	 * Loads one catalog row by its id together with the S3 object key of its linked XML, or
	 * returns null when no row matches.
	 */
	public YubiDbOpenHelper.db_content_book getOneContentBook(Integer id) {
		YubiDbOpenHelper.db_content_book row = null;
		Cursor c = null;
		try {
			StringBuffer sqlb = new StringBuffer();
			sqlb.append("select");
			sqlb.append(" cb.id,");
			sqlb.append(" cb.lang,");
			sqlb.append(" cb.content_key,");
			sqlb.append(" cb.grade,");
			sqlb.append(" cb.title,");
			sqlb.append(" cb.purchase_date,");
			sqlb.append(" cb.version,");
			sqlb.append(" cb.file_size,");
			sqlb.append(" cb.max_grade,");
			sqlb.append(" cb.download_flg,");
			sqlb.append(" cb.update_flg,");
			sqlb.append(" cb.upgrade_flg,");
			sqlb.append(" cb.delete_flg,");
			sqlb.append(" bx.s3_object_key,");
			sqlb.append(" cb.created,");
			sqlb.append(" cb.modified,");
			sqlb.append(" cb.uri,");
			sqlb.append(" cb.url_scheme,");
			sqlb.append(" cb.iap");
			sqlb.append(" from");
			// The left join keeps a book that has no book_xml row, and in that case column 13
			// reads as null.
			sqlb.append(" content_book as cb left join book_xml as bx on cb.id = bx.content_book_id");
			sqlb.append(" where id = ?");
			c = db.rawQuery(sqlb.toString(), new String[]{ id.toString() } );

			// Returning here still runs the finally block, so the cursor is closed on the empty
			// path too.
			if (c.getCount() == 0) {
				return null;
			}
			c.moveToFirst();
			row = new YubiDbOpenHelper.db_content_book();
			row.id = c.getInt(0);
			row.lang = c.getString(1);
			row.content_key = c.getString(2);
			row.grade = c.getInt(3);
			row.title = c.getString(4);
			row.purchase_date = c.getString(5);
			row.version = c.getString(6);
			row.file_size = c.getString(7);
			row.max_grade = c.getInt(8);
			row.download_flg = c.getInt(9);
			row.update_flg = c.getInt(10);
			row.upgrade_flg = c.getInt(11);
			row.delete_flg = c.getInt(12);
			// The zip field takes the book_xml object key, not a column of content_book.
			row.zip = c.getString(13);
			row.created = c.getString(14);
			row.modified = c.getString(15);
			row.uri = c.getString(16);
			row.url_scheme = c.getString(17);
			row.iap = c.getString(18);
 		} finally {
			if (c != null) {
				c.close();
			}
		}

		return row;
	}
	/**
	 * Looks the book up by content_key. Unlike the id overload it selects neither iap nor the XML
	 * key, so row.iap and row.zip keep their defaults, and the column indexes shift by one from
	 * created onward.
	 */
	public YubiDbOpenHelper.db_content_book getOneContentBook(String content_key) {
		YubiDbOpenHelper.db_content_book row = null;
		Cursor c = null;
		try {
			String sql = "select id, lang, content_key, grade, title" +
							", purchase_date, version, file_size, max_grade, download_flg, update_flg, upgrade_flg, delete_flg, created, modified, uri, url_scheme " +
							"from content_book where content_key = ?";
			// These verbose logs print the SQL, the key and the row count on every lookup.
			Log.v("YubiDbManager", "sql : " + sql);
			c = db.rawQuery(sql, new String[]{ content_key } );
			Log.v("YubiDbManager", "db : " + db);
			Log.v("YubiDbManager", "db : " + content_key);
			Log.v("YubiDbManager", "c : " + c);
			Log.v("YubiDbManager", "getCount : " + c.getCount());
			if (c.getCount() == 0) {
				return null;
			}
			c.moveToFirst();
			row = new YubiDbOpenHelper.db_content_book();
			row.id = c.getInt(0);
			row.lang = c.getString(1);
			row.content_key = c.getString(2);
			row.grade = c.getInt(3);
			row.title = c.getString(4);
			row.purchase_date = c.getString(5);
			row.version = c.getString(6);
			row.file_size = c.getString(7);
			row.max_grade = c.getInt(8);
			row.download_flg = c.getInt(9);
			row.update_flg = c.getInt(10);
			row.upgrade_flg = c.getInt(11);
			row.delete_flg = c.getInt(12);
			row.created = c.getString(13);
			row.modified = c.getString(14);
			row.uri = c.getString(15);
			row.url_scheme = c.getString(16);
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return row;
	}

	/**
	 * Adds a bookshelf row for the book only if none exists yet; for a book already on the shelf
	 * the call returns early and its seq stays unchanged.
	 */
	public void setBookshelf(int content_book_id, int seq) {
		Cursor c = null;
		try {
			String sql = "select * from bookshelf where content_book_id = ?";
			c = db.rawQuery(sql, new String[]{ String.valueOf(content_book_id) } );
			if (c.getCount() > 0) {
				return;
			}

			// Both created and modified get the same timestamp, so a new row starts with equal
			// dates.
			String sql_ins = "insert into bookshelf ( content_book_id, seq, created, modified ) values ( ?, ?, ?, ? )";
			String strSysDate = AppUtility.getStringSystemTime();
			String sql_param[] = new String[]{ String.valueOf(content_book_id), String.valueOf(seq), strSysDate, strSysDate };
			db.execSQL(sql_ins, sql_param);

		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Copies every map entry into ContentValues as a string column and returns the new row id,
	 * which SQLiteDatabase.insert gives as -1 when the insert fails.
	 */
	public long setInsert(String table, HashMap<String, String> row){

		long ret = 0;
		ContentValues cv = new ContentValues();
		Iterator<Entry<String, String>> it = row.entrySet().iterator();
		while(it.hasNext()) {
			Entry<String, String> keyValue = it.next();
			cv.put(keyValue.getKey(), keyValue.getValue());
		}
		ret = db.insert(table, null, cv);

		return ret;
    }

	/**
	 * Copies the map into ContentValues and applies it to the rows matched by where and whereArgs;
	 * a null where updates every row of the table.
	 */
	public void setUpdate(String table, HashMap<String, String> row, String where, String[] whereArgs){
		ContentValues cv = new ContentValues();
		Iterator<Entry<String, String>> it = row.entrySet().iterator();
		while(it.hasNext()) {
			Entry<String, String> keyValue = it.next();
			cv.put(keyValue.getKey(), keyValue.getValue());
		}
		db.update(table, cv, where, whereArgs);
	}
	/**
	 * Same as the map overload, but the caller builds the ContentValues itself, which allows
	 * non-string column types.
	 */
	public void setUpdate(String table, ContentValues values, String where, String[] whereArgs){
		db.update(table, values, where, whereArgs);
	}

	/**
	 * ノート情報取得
	 * @param
	 * @return
	 */
	public List<db_notes_list> getAllNotesForList(){
		//シンタックス
		StringBuffer sqlb = new StringBuffer();
		// Lists all notes without their body text, newest modification first; the order rests on
		// comparing the modified strings.
		sqlb.append("select ");
		sqlb.append("  A.id, ");
		sqlb.append("  A.title, ");
		sqlb.append("  A.created, ");
		sqlb.append("  A.modified ");
		sqlb.append("from ");
		sqlb.append("  notes A ");
		sqlb.append("order by ");
		sqlb.append("  A.modified desc");
		String sql = sqlb.toString();

		Cursor c = db.rawQuery(sql, null);
		List<db_notes_list> list = new ArrayList<db_notes_list>();

		while (c.moveToNext()) {
			db_notes_list y = new db_notes_list();

			y.id = c.getInt(0);
			y.title = c.getString(1);
			y.created = c.getString(2);
			y.modified = c.getString(3);
			list.add(y);
		}
		c.close();
		return list;
	}

	/**
	 * ノート一件取得取得
	 * @param id
	 * @return
	 */
	public db_notes getNotesById(int id){

		// Stays null when id is not positive or no note matches, so callers must handle a null
		// result.
		db_notes row = null;

		//引数チェック
		if( id > 0 ){
			//シンタックス
			StringBuffer sqlb = new StringBuffer();
			sqlb.append("select ");
			sqlb.append("  A.id, ");
			sqlb.append("  A.title, ");
			sqlb.append("  A.note, ");
			sqlb.append("  A.long, ");
			sqlb.append("  A.lat, ");
			sqlb.append("  A.created, ");
			sqlb.append("  A.modified ");
			sqlb.append("from ");
			sqlb.append("  notes A ");
			sqlb.append("where ");
			// The id is an int, so only digits are placed into the SQL text.
			sqlb.append("  id = " + id + " ");

			String sql = sqlb.toString();

			Cursor c = db.rawQuery(sql, null);

			// If several rows came back, the last one would win; the id filter normally yields
			// one.
			while (c.moveToNext()) {
				row = new db_notes();
				row.id = c.getInt(0);
				row.title = c.getString(1);
				row.note = c.getString(2);
				// Columns long and lat map to longitude and latitude in that order, so swapping
				// them in the SELECT would swap the coordinates.
				row.longitude = c.getString(3);
				row.latitude = c.getString(4);
				row.created = c.getString(5);
				row.modified = c.getString(6);
			}
			c.close();
		}
		return row;
	}

	/**
	 * ノート更新
	 * @param Map<String, String> mapValues
	 * @param int id
	 * @return boolean
	 */
	public boolean setUpdateNoteById(Map<String, String> mapValues, int id){
		//戻り値
		boolean boolean_ret = true;

		//パラメータ配列
		ContentValues values = new ContentValues();
		String table = "notes";

		//値のセット
		if( mapValues.size() > 0){

	        // Each map key is used as a column name as given, so a key that is not a notes column
	        // makes the update throw.
	        for (Map.Entry<String, String> e : mapValues.entrySet()) {
	            values.put(e.getKey(), e.getValue());
	        }

	        if( id > 0){
				//条件フィールド
				String whereClause = "id = ?";
				String[] whereArgs = { String.valueOf(id) };

				//更新
				db.update(table, values, whereClause, whereArgs);

	        } else {
	        	//すべて更新されるので注意
				db.update(table, values, null, null);
	        }

	     //値がなければエラー返す
        } else {
        	// Only an empty map gives false; a positive id that matches no row still returns true.
        	boolean_ret = false;
        }

        return boolean_ret;
	}

	/**
	 * ノート削除
	 * @param int id
	 * @return boolean
	 */
	public boolean setDeleteNoteById(int id){
		//戻り値
		boolean boolean_ret = true;

		//テーブル名
		String table = "notes";

		//条件フィールド
		String whereClause = "id = ?";
		String[] whereArgs = { String.valueOf(id) };

		// An id of zero or less deletes nothing and reports false; a positive id that matches
		// nothing still reports true.
		if( id > 0 ){
			db.delete(table, whereClause, whereArgs);

		} else {
			boolean_ret = false;
		}
		return boolean_ret;
	}

	/**
	 * ノート新規登録
	 * @param void
	 * @return int　作成されたidを返す
	 */
	public int setInsertNotes() {
		// Stays 0 if the select below finds no row.
		int resore_id = 0;

		String table = "notes";
		String strSysDate = AppUtility.getStringSystemTime();		//日付取得

		//Values生成
		ContentValues cv = new ContentValues();
		// A new note starts with empty title and body, and both dates set to the same time.
		cv.put("title", "");
		cv.put("note", "");
		cv.put("created", strSysDate);
		cv.put("modified", strSysDate);

		// The insert's own return value is not used; the id is read back by the query that
		// follows.
		db.insert(table, null, cv);

		//結果取得
		StringBuffer sqlb2;
		sqlb2 = new StringBuffer();
		sqlb2.append("select ");
		sqlb2.append("  A.id ");
		sqlb2.append("from ");
		sqlb2.append("  notes A ");
		sqlb2.append("order by ");
		sqlb2.append("  A.id desc ");
		sqlb2.append("limit 1 ");

		String sql2 = sqlb2.toString();

		// Takes the largest id in notes. With the AUTOINCREMENT key made in checkNotesTable, that
		// is the row just inserted as long as no other insert happens between the two calls.
		Cursor c2 = db.rawQuery(sql2, null);

		while (c2.moveToNext()) {
			resore_id = c2.getInt(0);
		}
		c2.close();
		return resore_id;
	}

	/**
	 * content_favoritesを取得
	 * @param content_book_id
	 * @param sound
	 * @return count
	 */
	public int getCountContentFavoritesList(int content_book_id, String sound){
		//count数エラーチェック
		//SQL生成
		StringBuffer sqlb = new StringBuffer();
		// Null arguments let rawQuery run without bound parameters when no sound filter is added.
		String[] selectionArgs = null;
		sqlb.append("select ");
		sqlb.append("  count(*) AS count ");
		sqlb.append("from ");
		sqlb.append("  content_favorites A ");
		sqlb.append("where ");
		sqlb.append("  1 = 1 ");
		if (!"".equals(content_book_id)) {
			sqlb.append("  and content_book_id = ");
			sqlb.append( content_book_id + " " );
		}
		// A null or empty sound drops the sound filter, so the count covers all favorites of the
		// book; setInsertContentFavoritesList uses that to check the limit.
		if (!"".equals(sound) && (sound != null)) {
			sqlb.append("  and sound = ? ");
			selectionArgs = new String[]{ sound };
		}
		String sql = sqlb.toString();

		//実行
		Cursor c = db.rawQuery(sql, selectionArgs);

		//取得
		c.moveToFirst();
		// count(*) always returns one row, so moveToFirst has a row to read even when nothing
		// matches.
		int count = c.getInt(0);

		//後処理
		c.close();

		return count;
	}
	/**
	 * content_favoritesを挿入
	 * @param content_book_id
	 * @return
	 */
	public boolean setInsertContentFavoritesList(int content_book_id, String msound, YubiDbManagerContentFavoritesListCallbascks callback) {
		//フラグ
		boolean is_exec = false;

		//Insert処理
		String table = "content_favorites";
		// A null or empty sound skips the insert and returns false without calling the callback.
		if( "".equals(content_book_id) == false && "".equals(msound) == false && msound != null )
		{
			//上書き処理
			//check
			int check_limit = getCountContentFavoritesList(content_book_id, null);
			// The limit is checked before uniqueness. For example, a book with 50 favorites gets
			// onLimitError even if the sound is already saved, while one with 49 goes on to the
			// duplicate check.
			if( check_limit >= 50 ) {
				callback.onLimitError();

			} else {
				// Counts rows with this book and this exact sound; any match means the phrase is
				// already saved.
				int check_count = getCountContentFavoritesList(content_book_id, msound);
				if( check_count > 0) {
					// The callback must be non-null whenever one of these error branches is
					// reached.
					callback.onUniqueError();

				} else {
					String strSysDate = AppUtility.getStringSystemTime();		//日付取得

					ContentValues cv = new ContentValues();
					// Stores the book id as an integer value rather than text.
					cv.put("content_book_id", Integer.valueOf(content_book_id));
					cv.put("sound", msound);
					cv.put("created", strSysDate);
					db.insert(table, null, cv);
					// True is returned only when a row was inserted; both error paths return false
					// after their callback.
					is_exec = true;
				}
			}

		}

		return is_exec;
	}
	/**
	 * content_favorites特定の品詞を削除
	 * @param content_book_id
	 * @return
	 */
	public boolean setDeleteContentFavoritesList(int content_book_id, String msound) {
		//フラグ
		boolean is_exec = true;

		// The book id is an int joined into the where text, while the sound goes in as a bound
		// argument.
		String table = "content_favorites";
		//条件フィールド
		String whereClause = "content_book_id = " + content_book_id + " AND sound = ?";
		String[] whereArgs = { msound };
		// An empty sound skips the delete and returns false; true means the delete ran, not that a
		// row matched.
		if( "".equals(content_book_id) == false && "".equals(msound) == false)
		{
			//削除処理
			db.delete(table, whereClause, whereArgs);

		} else {
			is_exec = false;
		}

		return is_exec;
	}

	/**
	 * content_favoritesグローバルSQLを作成(formatter)
	 * @param content_book_id
	 * @return
	 */
	public List<db_content_favorites> getContentFavoritesListByContentBook(int content_book_id) {

		//シンタックス
		StringBuffer sqlb = new StringBuffer();
		sqlb.append("select ");
		sqlb.append("  A.content_book_id, ");
		sqlb.append("  A.sound, ");
		sqlb.append("  A.created ");
		sqlb.append("from ");
		sqlb.append("  content_favorites A ");
		// The book id is written into the SQL as digits; rows come back newest first by the
		// created string.
		if (!"".equals(content_book_id)) {
			sqlb.append("where ");
			sqlb.append("  A.content_book_id = ");
			sqlb.append( content_book_id + " " );
		}
		sqlb.append("order by ");
		sqlb.append("  A.created desc");


		//実行
		String sql = sqlb.toString();
		Cursor c = db.rawQuery(sql, null);

		//list要追加
		List<db_content_favorites> list = new ArrayList<db_content_favorites>();

		//取得
		while (c.moveToNext()) {
			// Each row becomes a new holder object, so the returned list does not depend on the
			// closed cursor.
			db_content_favorites y = new db_content_favorites();

			y.content_book_id = c.getInt(0);
			y.sound = c.getString(1);
			y.created = c.getString(2);
			list.add(y);
		}
		//後処理
		c.close();

		return list;
	}

	/**
	 * content_usage_historyグローバルSQLを作成(formatter)
	 * @param content_book_id
	 * @return
	 */
	public List<db_content_usage_history> getContentUsageHistoryList(int content_book_id) {

		//シンタックス
		StringBuffer sqlb = new StringBuffer();
		// Same shape as the favorites list but read from content_usage_history, newest first.
		sqlb.append("select ");
		sqlb.append("  A.content_book_id, ");
		sqlb.append("  A.sound, ");
		sqlb.append("  A.created ");
		sqlb.append("from ");
		sqlb.append("  content_usage_history A ");
		if (!"".equals(content_book_id)) {
			sqlb.append("where ");
			sqlb.append("  content_book_id = ");
			sqlb.append( content_book_id + " " );
		}
		sqlb.append("order by ");
		sqlb.append("  A.created desc");

		//実行
		String sql = sqlb.toString();
		Cursor c = db.rawQuery(sql, null);

		//list要追加
		List<db_content_usage_history> list = new ArrayList<db_content_usage_history>();

		//取得
		while (c.moveToNext()) {
			db_content_usage_history y = new db_content_usage_history();

			y.content_book_id = c.getInt(0);
			y.sound = c.getString(1);
			y.created = c.getString(2);
			list.add(y);
		}
		//後処理
		c.close();

		return list;
	}

	/**
	 * content_usage_history単語単語を削除
	 * @param content_book_id
	 * @return
	 */
	public boolean setDeleteContentUsageHistoryList(int content_book_id, String msound) {
		//フラグ
		boolean is_exec = true;

		String table = "content_usage_history";
		//条件フィールド
		String whereClause = "content_book_id = " + content_book_id + " AND sound = ?";
		String[] whereArgs = { msound };
		// As with favorites, the delete runs only for a non-empty sound and removes every row with
		// this book and sound.
		if( "".equals(content_book_id) == false && "".equals(msound) == false)
		{
			//削除処理
			db.delete(table, whereClause, whereArgs);

		} else {
			is_exec = false;
		}

		return is_exec;
	}

	/**
	 * content_usage_history単語単語を取得
	 * @param content_book_id
	 * @return count
	 */
	public int getCountContentUsageHistoryList(int content_book_id, String sound){
		//count数エラーチェック
		//SQL生成
		StringBuffer sqlb = new StringBuffer();
		// Follows the same filter rules as getCountContentFavoritesList, applied to the usage
		// history table.
		String[] selectionArgs = null;
		sqlb.append("select ");
		sqlb.append("  count(*) AS count ");
		sqlb.append("from ");
		sqlb.append("  content_usage_history A ");
		sqlb.append("where ");
		sqlb.append("  1 = 1 ");
		if (!"".equals(content_book_id)) {
			sqlb.append("  and content_book_id = ");
			sqlb.append( content_book_id + " " );
		}
		if (!"".equals(sound) && (sound != null)) {
			sqlb.append("  and sound = ? ");
			selectionArgs = new String[]{ sound };
		}
		String sql = sqlb.toString();

		//実行
		Cursor c = db.rawQuery(sql, selectionArgs);

		//取得
		c.moveToFirst();
		int count = c.getInt(0);

		//後処理
		c.close();

		return count;
	}

	/**
	 * content_usage_historyを挿入
	 * @param content_book_id
	 * @return
	 */
	public boolean setInsertContentUsageHistoryList(int content_book_id, String msound) {
		//フラグ
		boolean is_exec = true;

		//Insert処理
		String table = "content_usage_history";
		// Every call inserts a new row, so repeated sounds give repeated rows; trimming happens
		// right after.
		if( "".equals(content_book_id) == false && "".equals(msound) == false && msound != null  )
		{
			//上書き処理
			ContentValues cv = new ContentValues();
			// The created time set here is the sort key that decides which rows the trim removes.
			cv.put("content_book_id", Integer.valueOf(content_book_id));
			cv.put("sound", msound);
			cv.put("created", AppUtility.getStringSystemTime() );
			db.insert(table, null, cv);

			//上限処理
			checkContentUsageHistoryListMaxLimit(content_book_id, msound);

		} else {
			// False means no insert and no trim took place.
			is_exec = false;
		}

		return is_exec;
	}

	/**
	 * content_usage_history単語制限
	 * @param content_book_id
	 * @return
	 */
	public boolean checkContentUsageHistoryListMaxLimit(int content_book_id, String msound) {
		//新しい順に100件を超えた分を削除
		//SQL生成
		String table = "content_usage_history";
		// Returns false only when the sound is null or empty; the sound plays no part in the
		// delete itself, which works on the whole book.
		boolean is_exec = true;

		if( "".equals(msound) == false && msound != null  )
		{
			StringBuffer sqlb = new StringBuffer();
			sqlb.append("delete from ");
			sqlb.append( table + " ");
			sqlb.append("where ");
			// Picks the ids to remove in a subquery, because the delete itself cannot order and
			// offset rows.
			sqlb.append("  id IN( ");
			sqlb.append("    select ");
			sqlb.append("      id ");
			sqlb.append("    from ");
			sqlb.append(   table + " ");
			sqlb.append("    where ");
			sqlb.append("      content_book_id = ");
			sqlb.append( content_book_id + " " );
			sqlb.append("    order by  ");
			sqlb.append("      created desc ");
			sqlb.append("    limit ");
			// In SQLite, LIMIT -1 means no limit, so with OFFSET 100 the subquery returns every
			// row after the newest 100. For example, with 105 rows for a book the 5 oldest by
			// created are deleted, and with 100 or fewer nothing is.
			sqlb.append("      -1 ");
			sqlb.append("    offset ");
			sqlb.append("100) ");
			String sql = sqlb.toString();

			db.execSQL(sql);
		} else {
			is_exec = false;
		}

		return is_exec;
	}

	/**
	 * コンテンツブックと紐つける為の本棚表示SQLを作成。
	 * @param mode
	 * 		0:ホーム画面、1：ブックマーク、2：閲覧履歴
	 */
	public List<db_bookshelf_list> getAllContentBookForBookShelfItemList(int mode) {

		// One buffer is filled by exactly one switch branch, and all three branches yield the same
		// 17 columns in the same order for the shared reading loop below.
		StringBuffer sqlb = new StringBuffer();

		String sql;
		
		// The language filter is fixed to this value, so only rows with lang ja are listed in
		// every mode.
		String lang_str="ja";

		switch (mode) {
			case 1:	//ブックマーク
				sqlb.append("select ");
				sqlb.append("  cb.id, ");				//0
				sqlb.append("  cb.lang, ");
				sqlb.append("  cb.content_key,");
				sqlb.append("  cb.grade,");
				sqlb.append("  cb.title,");
				sqlb.append("  cb.purchase_date,");
				sqlb.append("  cb.version,");			//6
				sqlb.append("  cb.file_size,");
				sqlb.append("  cb.max_grade, ");
				sqlb.append("  cb.download_flg,");
				sqlb.append("  cb.update_flg,");
				sqlb.append("  cb.upgrade_flg, ");		//11
				sqlb.append("  cb.delete_flg, ");
				sqlb.append("  bsf.created,");
				sqlb.append("  bsf.modified,");
				sqlb.append("  bsf.seq,");
				// A joined favorites row makes the comparison with the empty string true and gives
				// 1; when the left join finds no row the value is NULL, so the CASE falls to 0.
				sqlb.append("  case when bsf.content_book_id <>'' then 1 else 0 end as favorites_flg ");// sqlite,if文用意されてない
				sqlb.append("from ");
				// The inner join lists only favorited books, so favorites_flg is 1 for every row
				// in this mode; created, modified and seq come from bookshelf_favorites.
				sqlb.append("  content_book as cb inner join bookshelf_favorites as bsf on bsf.content_book_id = cb.id ");
				sqlb.append("where ");
				sqlb.append("  cb.delete_flg = 0 ");
				sqlb.append("  and cb.lang = '" + lang_str + "' ");
				sqlb.append("order by ");
				sqlb.append("  bsf.seq asc");

				sql = sqlb.toString();
				break;
			case 2:	//閲覧履歴
				sqlb.append("select ");
				sqlb.append("  cb.id, ");
				sqlb.append("  cb.lang, ");
				sqlb.append("  cb.content_key, ");
				sqlb.append("  cb.grade, ");
				sqlb.append("  cb.title, ");
				sqlb.append("  cb.purchase_date, ");
				sqlb.append("  cb.version, ");
				sqlb.append("  cb.file_size, ");
				sqlb.append("  cb.max_grade, ");
				sqlb.append("  cb.download_flg, ");
				sqlb.append("  cb.update_flg, ");
				sqlb.append("  cb.upgrade_flg, ");
				sqlb.append("  cb.delete_flg, ");
				sqlb.append("  bsh.created, ");
				sqlb.append("  bsh.modified, ");
				sqlb.append("  bsh.seq, ");
				sqlb.append("  case when bsf.content_book_id <>'' then 1 else 0 end as favorites_flg ");// sqlite,if文用意されてない
				sqlb.append("from ");
				// Only books with a history row appear, newest view first, and the extra left join
				// marks which of them are also favorites.
				sqlb.append("  content_book as cb inner join bookshelf_history as bsh on cb.id = bsh.content_book_id left join bookshelf_favorites as bsf on bsf.content_book_id = bsh.content_book_id ");
				sqlb.append("where ");
				sqlb.append("  cb.delete_flg = 0 ");
				sqlb.append("  and cb.lang = '" + lang_str + "' ");
				sqlb.append("order by ");
				sqlb.append("  bsh.modified desc ");

				sql = sqlb.toString();
				break;
			default:	//予備
				sqlb.append("select ");
				sqlb.append("  cb.id, ");
				sqlb.append("  cb.lang, ");
				sqlb.append("  cb.content_key, ");
				sqlb.append("  cb.grade, ");
				sqlb.append("  cb.title, ");
				sqlb.append("  cb.purchase_date, ");
				sqlb.append("  cb.version, ");
				sqlb.append("  cb.file_size, ");
				sqlb.append("  cb.max_grade, ");
				sqlb.append("  cb.download_flg, ");
				sqlb.append("  cb.update_flg, ");
				sqlb.append("  cb.upgrade_flg, ");
				sqlb.append("  cb.delete_flg, ");
				sqlb.append("  bs.created, ");
				sqlb.append("  bs.modified, ");
				sqlb.append("  bs.seq, ");
				sqlb.append("  case when bsf.content_book_id <>'' then 1 else 0 end as favorites_flg ");// sqlite,if文用意されてない
				sqlb.append("from ");
				// The left join keeps books with no bookshelf row; their seq, created and modified
				// come back null, and in SQLite ascending order puts nulls first.
				sqlb.append("  content_book as cb left join bookshelf as bs on cb.id = bs.content_book_id left join bookshelf_favorites as bsf on bsf.content_book_id = bs.content_book_id ");
				sqlb.append("where ");
				sqlb.append("  cb.delete_flg = 0 ");
				sqlb.append("  and cb.lang = '" + lang_str + "' ");
				sqlb.append("order by ");
				sqlb.append("  bs.seq asc ");

				sql = sqlb.toString();
				break;
		}

		// Soft-deleted books, those with delete_flg 1, are left out in all modes by the where
		// clause.
		Cursor c = db.rawQuery(sql, null);

		//list要追加
		List<db_bookshelf_list> list = new ArrayList<db_bookshelf_list>();

		while (c.moveToNext()) {
			db_bookshelf_list y = new db_bookshelf_list();

			y.id = c.getInt(0);
			y.lang = c.getString(1);
			y.content_key = c.getString(2);
			y.grade = c.getInt(3);
			y.title = c.getString(4);
			y.purchase_date = c.getString(5);
			y.version = c.getString(6);
			y.file_size = c.getString(7);
			y.max_grade = c.getInt(8);
			y.download_flg = c.getInt(9);
			y.update_flg = c.getInt(10);
			y.upgrade_flg = c.getInt(11);
			y.delete_flg = c.getInt(12);
			y.created = c.getString(13);
			y.modified = c.getString(14);
			// seq is read as an int here, while created and modified are read as strings.
			y.seq = c.getInt(15);			//getIntであること注意
			y.favorites_flg = c.getInt(16);
			list.add(y);
		}

		//後処理
		c.close();

		return list;
	}

	/**
	 * Book一覧のItemListの並び替え
	 */
	public boolean setUpdateBookshelfSeq(Map<String, String> mapValues, int mode){
		//パラメータ配列
		ContentValues values = new ContentValues();

		//テーブル変更
		String table;
		// The mode values match getAllContentBookForBookShelfItemList: 1 is favorites, 2 is
		// history, and any other value is the home shelf.
		switch (mode) {
			case 1:	//ブックマーク
				table = "bookshelf_favorites";
				break;
			case 2:	//閲覧履歴
				table = "bookshelf_history";
				break;
			default:	//予備（ホーム画面）
				table = "bookshelf";
				break;
		}
		Log.v("info", "table:" + table);

		// Each map key is a content_book_id and its value the new seq; for example
		// {"12":"0","7":"1"} puts book 12 first and book 7 second. An empty map changes nothing
		// and returns false.
		if( mapValues.size() > 0){
	        for (Map.Entry<String, String> e : mapValues.entrySet()) {
	        	// Clearing each time makes every update carry only its own seq.
	        	values.clear();

				//条件フィールド
				String whereClause = "content_book_id = ?";
				String[] whereArgs = { String.valueOf(e.getKey() )};
	            values.put("seq", e.getValue());

				db.update(table, values, whereClause, whereArgs);
	        }
        	return true;
        } else {
        	return false;
        }
	}

	/**
	 * 本棚のuri保存
	 */
	public void setUpdateBookUri(String uri, String content_id){
		//パラメータ配列
		ContentValues values = new ContentValues();

		//テーブル変更
		String table;

		// Writes uri to the bookshelf row of this book; if the book has no bookshelf row, nothing
		// is updated.
		table = "bookshelf";
		
			values.clear();

			//条件フィールド
			String whereClause = "content_book_id = ?";
			String[] whereArgs = { String.valueOf(content_id )};
			values.put("uri", uri);

			db.update(table, values, whereClause, whereArgs);

	}

	/**
	 * bookshelf_favoritesに一括書き込み。一括処理のため例外処理なし
	 * (もし失敗してもエクセプションで対応)
	 * @return
	 */
	public boolean setInsertBookshelfFavorites(int[] favorites_ids){

		//戻り値
		boolean boolean_ret = true;

		//Insert処理
		String table = "bookshelf_favorites";
		String strSysDate = AppUtility.getStringSystemTime();		//日付取得

		ContentValues cv = new ContentValues();
		ContentValues values = new ContentValues();
		// An empty array gives false; otherwise the result is true however many rows were changed.
		if( favorites_ids.length > 0)
		{
			//上書き処理
	        for(int i=0;i<favorites_ids.length;i++)
	        {
	        	// This count returns 0 for ids of zero or less, so those ids take the insert
	        	// branch.
	        	if(getCountBookshelfFavoritesListByContentBookId(favorites_ids[i]) > 0){
		        	//追加済は更新
					values.clear();

					//条件フィールド
					String whereClause = "content_book_id = ?";
					String[] whereArgs = { String.valueOf(favorites_ids[i] )};
			        values.put("modified", strSysDate);

					// A book already in favorites only gets a new modified time, and its seq stays
					// as it was.
					db.update(table, values, whereClause, whereArgs);

	        	} else {
	        		//追加
					cv.clear();

			        cv.put("content_book_id", Integer.valueOf(favorites_ids[i]));
			        // New favorites all start at seq 0 until setUpdateBookshelfSeq reorders them.
			        cv.put("seq", Integer.valueOf(0));
			        cv.put("created", strSysDate);
			        cv.put("modified", strSysDate);
					db.insert( table, null, cv);
	        	}
	        }
		} else {
			boolean_ret = false;
		}

		return boolean_ret;
	}

	/**
	 * bookshelf_favoritesに一括削除.一括処理のため例外処理なし
	 * (もし失敗してもエクセプションで対応)
	 * @return
	 */
	public boolean setDeleteBookshelfFavorites(int[] delete_ids){

		//戻り値
		boolean boolean_ret = true;

		if( delete_ids.length > 0)
		{
			//削除処理
	        for(int i=0;i<delete_ids.length;i++)
	        {
	        	String table = "bookshelf_favorites";
	    		//条件フィールド
	    		String whereClause = "content_book_id = ?";
	    		String[] whereArgs = { String.valueOf(delete_ids[i]) };
	    		// Ids of zero or less are skipped one by one without changing the returned true.
	    		if( delete_ids[i] > 0 ){
	    			db.delete(table, whereClause, whereArgs);
	    		}
	        }
		} else {
			boolean_ret = false;
		}

		return boolean_ret;
	}

	/**
	 * content_bookから1件を削除/本棚から削除
	 * @param int[] delete_ids
	 * @return
	 */
	public boolean setDeleteBookshelf(int[] delete_ids){

		//戻り値
		boolean boolean_ret = true;

		ContentValues values = new ContentValues();
		String strSysDate = AppUtility.getStringSystemTime();		//日付取得

		if( delete_ids.length > 0)
		{
			//上書き処理
	        for(int i=0;i<delete_ids.length;i++)
	        {
				// Soft delete: the catalog row stays, but delete_flg 1 hides it from every shelf
				// query, and the download and update flags are cleared.
				String table = "content_book";
	        	values.clear();

				//条件フィールド
				String whereClause = "id = ?";
				String[] whereArgs = { String.valueOf(delete_ids[i]) };
		        values.put("download_flg", 0);
		        values.put("update_flg", 0);
		        values.put("upgrade_flg", 0);
		        values.put("delete_flg", 1);

		        values.put("modified", strSysDate);

		        //更新
				db.update(table, values, whereClause, whereArgs);

				// Unlike the catalog row, the home-shelf row is removed outright.
				table = "bookshelf";
	    		//条件フィールド
	    		whereClause = "content_book_id = ?";
	    		String[] whereArgs2 = { String.valueOf(delete_ids[i]) };
	    		if( delete_ids[i] > 0 ){
	    			db.delete(table, whereClause, whereArgs2);
	    		}

	            // Then removes the book's favorites, history, phrase and word rows.
	            setDeleteBookshelfCommon(delete_ids[i]);
	        }
		} else {
			boolean_ret = false;
		}

		return boolean_ret;
	}

	/**
	 * content_bookをリセット/reset
	 * @param int[]
	 * @return
	 */
	public boolean setResetBookshelfCatalog(int[] delete_ids) {

		//戻り値
		boolean boolean_ret = true;

		ContentValues values = new ContentValues();
		String strSysDate = AppUtility.getStringSystemTime();		//日付取得

		if( delete_ids.length > 0)
		{
			//上書き処理
	        for(int i=0;i<delete_ids.length;i++)
	        {
				String table = "content_book";
	        	values.clear();

				//条件フィールド
				String whereClause = "id = ?";
				String[] whereArgs = { String.valueOf(delete_ids[i]) };
		        values.put("download_flg", 0);
		        values.put("update_flg", 0);
		        values.put("upgrade_flg", 0);
		        // Reset is the soft delete without hiding: delete_flg goes back to 0, and the
		        // bookshelf row is kept.
		        values.put("delete_flg", 0);

		        values.put("modified", strSysDate);

		        //更新
				db.update(table, values, whereClause, whereArgs);

	            // Even on reset, the book's per-book lists are wiped through the common cleanup.
	            setDeleteBookshelfCommon(delete_ids[i]);
	        }
		} else {
			boolean_ret = false;
		}

		return boolean_ret;
	}

	/**
	 * 念の為安全対策でcontent_bookからも削除/Delete
	 * @param int delete_id
	 * @return
	 */
	public boolean setDeleteBookshelfCatalog(int delete_id) {

		//戻り値
		boolean boolean_ret = true;

		ContentValues values = new ContentValues();
		String strSysDate = AppUtility.getStringSystemTime();		//日付取得

        //content_bookからも削除
		String table = "content_book";
		//条件フィールド
		String whereClause = "id = ?";
		String[] whereArgs = { String.valueOf(delete_id) };
		// Hard delete: the catalog row is removed instead of flagged, so no shelf query can list
		// the book afterwards.
		if( delete_id > 0 ){
			db.delete(table, whereClause, whereArgs);
		}

        //本棚から削除
		table = "bookshelf";
		//条件フィールド
		whereClause = "content_book_id = ?";
		String[] whereArgs2 = { String.valueOf(delete_id) };
		if( delete_id > 0 ){
			db.delete(table, whereClause, whereArgs2);
		}

        // The common cleanup runs even for a non-positive id, where its own checks skip every
        // delete.
        setDeleteBookshelfCommon(delete_id);

		// Always returns true, including when delete_id is not positive.
		return boolean_ret;
	}
	/**
	 * お気に入り、視聴履歴、フレーズ帳、単語帳削除
	 * @param int delete_id
	 */
	public void setDeleteBookshelfCommon(int delete_id) {
		String table;
		String whereClause;

		//お気に入りから削除
		table = "bookshelf_favorites";
		//条件フィールド
		whereClause = "content_book_id = ?";
		String[] whereArgs0 = { String.valueOf(delete_id) };
		// Each of the four deletes uses the same positive-id check, so an id of zero or less
		// leaves every table untouched.
		if( delete_id > 0 ){
			db.delete(table, whereClause, whereArgs0);
		}

		//視聴履歴から削除
		table = "bookshelf_history";
		//条件フィールド
		whereClause = "content_book_id = ?";
		String[] whereArgs3 = { String.valueOf(delete_id) };
		if( delete_id > 0 ){
			db.delete(table, whereClause, whereArgs3);
		}

		//フレーズ帳から削除
		table = "content_favorites";
		//条件フィールド
		whereClause = "content_book_id = ?";
		String[] whereArgs4 = { String.valueOf(delete_id) };
		if( delete_id > 0 ){
			db.delete(table, whereClause, whereArgs4);
		}

		//単語帳から削除
		table = "content_usage_history";
		//条件フィールド
		whereClause = "content_book_id = ?";
		String[] whereArgs5 = { String.valueOf(delete_id) };
		if( delete_id > 0 ){
			db.delete(table, whereClause, whereArgs5);
		}
	}

	/**
	 * 閲覧履歴合計をカウント
	 * @param content_book_id
	 * @return
	 */
	public int getCountBookshelfHistoryListByContentBookId(int content_book_id){

		int list_count = 0;
		//引数チェック
		if( content_book_id > 0 ){
			//シンタックス
			StringBuffer sqlb = new StringBuffer();
			sqlb.append("select ");
			sqlb.append("  count(*) AS count ");
			sqlb.append("from ");
			sqlb.append("  bookshelf_history A ");
			sqlb.append("where ");
			sqlb.append("  1 = 1 ");
			if (!"".equals(content_book_id)) {
				sqlb.append("  and content_book_id = ");
				sqlb.append( content_book_id + " " );
			}

			String sql = sqlb.toString();
			// Counts the book's history rows; setInsertBookshelfHistoryList treats any positive
			// count as already recorded.
			Cursor c = db.rawQuery(sql, null);

			//取得
			c.moveToFirst();
			list_count = c.getInt(0);

			//後処理
			c.close();
		}
		return list_count;
	}

	/**
	 * お気に入り合計をカウント
	 * @param content_book_id
	 * @return
	 */
	public int getCountBookshelfFavoritesListByContentBookId(int content_book_id){

		//シンタックス
		int list_count = 0;
		//引数チェック
		if( content_book_id > 0 ){
			StringBuffer sqlb = new StringBuffer();
			sqlb.append("select ");
			sqlb.append("  count(*) AS count ");
			sqlb.append("from ");
			sqlb.append("  bookshelf_favorites A ");
			sqlb.append("where ");
			sqlb.append("  1 = 1 ");
			if (!"".equals(content_book_id)) {
				sqlb.append("  and content_book_id = ");
				sqlb.append( content_book_id + " " );
			}

			String sql = sqlb.toString();
			// Same count on bookshelf_favorites; ids of zero or less skip the query and return 0.
			Cursor c = db.rawQuery(sql, null);

			//取得
			c.moveToFirst();
			list_count = c.getInt(0);

			//後処理
			c.close();
		}
		return list_count;
	}

	/**
	 * bookshelf_historyに挿入（視聴時）個数制限なし
	 * @param content_book_id
	 * @return
	 */
	public boolean setInsertBookshelfHistoryList(int content_book_id) {
		//フラグ
		boolean is_exec = true;

		//Insert処理
		String table = "bookshelf_history";

		// Both existing and new entries end with modified set to now, so the history order in mode
		// 2 puts this book first.
		if( "".equals(content_book_id) == false)
		{
			//追加済みなら更新日時のみ更新
			int check_count = getCountBookshelfHistoryListByContentBookId(content_book_id);
			String strSysDate = AppUtility.getStringSystemTime();		//日付取得
			ContentValues cv = new ContentValues();
			ContentValues values = new ContentValues();
			// If several history rows exist for the book, the update touches all of them.
			if( check_count > 0) {
	        	//追加済は更新
				values.clear();

				//条件フィールド
				String whereClause = "content_book_id = ?";
				String[] whereArgs = { String.valueOf(content_book_id )};
				values.put("modified", strSysDate);

				db.update(table, values, whereClause, whereArgs);

			} else {
				//新規追加
		        cv.put("content_book_id", Integer.valueOf(content_book_id));
		        // New history rows start at seq 0; this list is ordered by modified, not by seq.
		        cv.put("seq", 0);
		        cv.put("created", strSysDate);
		        cv.put("modified", strSysDate);
				db.insert( table, null, cv);
			}

		} else {
			is_exec = false;
		}

		return is_exec;
	}

	/**
	 * コンテンツにxmlを紐付け
	 */
	public void setInsertBookXml(int content_book_id, String s3_object_key) {
		Cursor c = null;
		try {
			String sql = "select * from book_xml where content_book_id = ?";
			c = db.rawQuery(sql, new String[]{ String.valueOf(content_book_id) } );
			// Links at most one XML key per book: an existing link is kept and the new key is
			// dropped.
			if (c.getCount() > 0) {
				return;
			}

			String sql_ins = "insert into book_xml ( content_book_id, s3_object_key, created, modified ) values ( ?, ?, ?, ? )";
			String strSysDate = AppUtility.getStringSystemTime();
			String sql_param[] = new String[]{ String.valueOf(content_book_id), s3_object_key, strSysDate, strSysDate };
			db.execSQL(sql_ins, sql_param);

		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * ノートテーブル存在確認　＆　新規作成
	 */
	public void checkNotesTable() {
		Cursor c = null;
		try {
			// Asks the SQLite catalog how many tables are named notes; the answer is 0 or 1.
			String sql = "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='notes'";
			c = db.rawQuery(sql, null);

			//取得
			c.moveToFirst();
			String result = c.getString(0);
			Log.v("debug", "result is " + result);
			// The count is read as a string, so it is compared with the text "0".
			if (result.equals("0")) {
				//ノートテーブルがないので新規作成
				db.execSQL("CREATE TABLE notes ( id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, note TEXT, long TEXT, lat TEXT, created TEXT, modified TEXT )");
			}

		} finally {
			if (c != null) {
				c.close();
			}
		}
	}


	/**
	 * 初期化
	 */
	public void initializationData() {
		//dbのアプリ初期化
		String content_id = S3Utils.getContentKey(SettingManager.GetYubiApplication().getS3ObjectKey().replaceAll("/android/", "/").replace(".zip", ".xml"));

		String s = "DELETE FROM content_book WHERE content_key NOT LIKE '" + content_id + "'";

		// These deletes run regardless of the computed content id, and empty the catalog, phrase
		// and word tables.
		db.execSQL("DELETE FROM content_book");
		db.execSQL("DELETE FROM content_favorites");
		db.execSQL("DELETE FROM content_usage_history");

	}

}
