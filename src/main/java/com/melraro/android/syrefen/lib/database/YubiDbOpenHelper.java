/*
 * Creates and upgrades the app's SQLite database. Its tables hold notes, per-book sound favorites
 * and usage history, the content_book catalog, three bookshelf tables keyed by content_book_id,
 * and book_xml with an S3 object key per book. The framework calls onCreate when no database
 * exists and onUpgrade when the stored version is lower, each inside a transaction, so a failing
 * statement rolls that whole step back. The nested classes are public-field holders shaped after
 * these tables' rows.
 */
package com.melraro.android.syrefen.lib.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.melraro.android.syrefen.lib.network.s3.S3Utils;
import com.melraro.android.syrefen.lib.settings.AppPreferences;
import com.melraro.android.syrefen.lib.settings.SettingManager;

/**
 * Opens syrefen.db at version 2. onCreate builds the full current schema, and onUpgrade brings
 * an older content_book table up to that schema.
 */
public class YubiDbOpenHelper extends SQLiteOpenHelper {
	static final String DB = "syrefen.db";
	/**
	 * Raising this makes the framework call onUpgrade. onUpgrade ignores oldVersion and decides by
	 * column count alone.
	 */
	static final int DB_VERSION = 2;
	/**
	 * Kept for onUpgrade's preference writes, since the callbacks receive only the database.
	 */
	Context mContext;

	public YubiDbOpenHelper(Context context) {
		super(context, DB, null, DB_VERSION);
		mContext = context;
	}

	// アプリ初回起動時のみ実行される（テーブルにデータが存在しない場合）
	@Override
	public void onCreate(SQLiteDatabase db) {
		// ユーザーノートテーブル
		db.execSQL("CREATE TABLE notes ( id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, note TEXT, long TEXT, lat TEXT, created TEXT, modified TEXT )");
		// ContentBookお気に入りリスト
		db.execSQL("CREATE TABLE content_favorites ( id INTEGER PRIMARY KEY AUTOINCREMENT, content_book_id INTEGER, sound TEXT, created TEXT )");
		// ContentBook利用履歴リスト
		db.execSQL("CREATE TABLE content_usage_history ( id INTEGER PRIMARY KEY AUTOINCREMENT, content_book_id INTEGER, sound TEXT, created TEXT )");
		// ContentBookテーブル
		db.execSQL("CREATE TABLE content_book ( id INTEGER PRIMARY KEY AUTOINCREMENT, lang TEXT, content_key TEXT, grade INTEGER, title TEXT, purchase_date TEXT, version TEXT, file_size TEXT, max_grade INTEGER, download_flg INTEGER, update_flg INTEGER, upgrade_flg INTEGER, delete_flg INTEGER, created TEXT, modified TEXT , uri TEXT, url_scheme TEXT, iap TEXT)");
		// 本棚(バーコード)テーブル
		db.execSQL("CREATE TABLE bookshelf ( content_book_id INTEGER PRIMARY KEY NOT NULL, seq INTEGER, created TEXT, modified TEXT )");
		// 本棚(お気に入り)テーブル
		db.execSQL("CREATE TABLE bookshelf_favorites ( content_book_id INTEGER PRIMARY KEY NOT NULL, seq INTEGER, created TEXT, modified TEXT )");
		// 本棚(履歴)テーブル
		db.execSQL("CREATE TABLE bookshelf_history ( content_book_id INTEGER PRIMARY KEY NOT NULL, seq INTEGER, created TEXT, modified TEXT )");
		// ContentBookXmlテーブル
		db.execSQL("CREATE TABLE book_xml ( content_book_id INTEGER PRIMARY KEY NOT NULL, s3_object_key TEXT, created TEXT, modified TEXT )");
	}

	// DBのバージョンをUpする時だけ呼ばれる
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		Log.v("debug", "DB - onUpgrade");
		Log.v("debug", "oldVersion is " + oldVersion);
		Log.v("debug", "newVersion is " + newVersion);

		// SELECT * reports its columns even on an empty table. The current content_book has 18
		// columns, and an older one without uri, url_scheme and iap has 15.
		String checkColumnSql = "SELECT * FROM content_book"; 
		Cursor c = db.rawQuery(checkColumnSql, null);
		int columnCount = c.getColumnCount();
		c.close();

		// Only a table still missing uri is migrated. A 15-column table passes and has 15 + 3 = 18
		// columns afterwards, so a later run sees 18 and skips, and ADD COLUMN never meets an
		// existing name.
		if (columnCount < 16) {
			// セットされているアプリケーション内のContent_idを求める
			String content_id;
			// The application's S3 key is rewritten first, so "x/android/y.zip" becomes "x/y.xml"
			// before getContentKey reads it.
			content_id = S3Utils.getContentKey(SettingManager.GetYubiApplication().getS3ObjectKey().replaceAll("/android/", "/").replace(".zip", ".xml"));
			// アプリケーションに該当する以外のcontent_idがある場合は削除する
			String deletSql = "DELETE FROM content_book" + " WHERE content_key" + " NOT LIKE ?";
			// お気に入り、利用履歴のデータも全件削除
			db.execSQL("DELETE FROM content_favorites");
			db.execSQL("DELETE FROM content_usage_history");
			// A LIKE pattern with no % or _ matches the whole value, case-insensitively for ASCII.
			// Rows of other content keys are removed here, while favorites and usage history were
			// already emptied for every book.
			db.execSQL(deletSql, new Object[] { content_id });

			String alter_Content_book_Sql1 = "ALTER TABLE content_book ADD COLUMN uri TEXT";
			db.execSQL(alter_Content_book_Sql1);

			String alter_Content_book_Sql2 = "ALTER TABLE content_book ADD COLUMN url_scheme TEXT";
			db.execSQL(alter_Content_book_Sql2);

			String alter_Content_book_Sql3 = "ALTER TABLE content_book ADD COLUMN iap TEXT";
			db.execSQL(alter_Content_book_Sql3);

			// The delete kept only rows matching this same pattern, so every remaining row gets
			// grade 0.
			String update = "UPDATE content_book SET grade = 0 WHERE content_key LIKE ?";
			db.execSQL(update, new Object[] { content_id });
			
			// These flags are written only on this migration path, so a fresh install built by
			// onCreate never gets them from this class.
			AppPreferences.putBoolean(mContext, "dbup", true);
			
			AppPreferences.putBoolean(mContext, "readout_expand", true);
			AppPreferences.putBoolean(mContext, "readout_tap", true);
		}
	}

	/**
	 * Holds the content_book columns plus seq from a bookshelf table; favorites_flg matches no
	 * column that onCreate builds.
	 */
	public static class db_bookshelf_list {
		public int id;
		public int seq;
		public String lang;
		public String content_key;
		public int grade;
		public String title;
		public String purchase_date;
		public String version;
		public String file_size;
		public int max_grade;
		public int download_flg;
		public int update_flg;
		public int upgrade_flg;
		public int delete_flg;
		public String created;
		public String modified;
		public int favorites_flg;
	}

	public static class db_content_usage_history {
		public int content_book_id;
		public String sound;
		public String created;
	}

	public static class db_content_favorites {
		public int content_book_id;
		public String sound;
		public String created;
	}

	public static class db_notes_list {
		public int id;
		public String title;
		public String created;
		public String modified;
	}

	/**
	 * longitude and latitude stand for the notes table's long and lat columns.
	 */
	public static class db_notes {
		public int id;
		public String title;
		public String note;
		public String longitude;
		public String latitude;
		public String created;
		public String modified;
	}

	public static class db_content_buy_history {
		public int id;
		public String title;
		public String purchase_date;
		public int grade;
		public int download_flg;
	}

	/**
	 * Holds every content_book column, in a different order, plus zip, which no table has.
	 */
	public static class db_content_book {
		public int id;
		public String lang;
		public String content_key;
		public int grade;
		public String title;
		public String purchase_date;
		public String version;
		public String file_size;
		public int max_grade;
		public int download_flg;
		public int update_flg;
		public int upgrade_flg;
		public int delete_flg;
		public String uri;
		public String url_scheme;
		public String iap;
		public String created;
		public String modified;
		public String zip;

	}
}
