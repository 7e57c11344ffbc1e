/*
 * Wraps one SQLite file found under a content item's database folder and answers read queries
 * about its pages, tappable sound areas (edge), page links (link), table of contents (catalog),
 * kana index (japanese) and words (word). Each query builds SQL, walks a Cursor into small public
 * row classes, and closes the cursor before returning. Callers create one instance per content and
 * book pair, run queries, then call close, after which db is null. Page-number lists are written
 * straight into NOT IN clauses, while text values go through bound ? parameters.
 */
package com.melraro.android.syrefen.lib.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melraro.android.syrefen.lib.file.AppStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class YubiDbContentManager {

    /**
     * {@link SQLiteDatabase} オブジェクト
     */
    protected SQLiteDatabase db = null;

    /**
     * Opens only the first entry that listFiles returns in <content>/database. The File API does
     * not promise any listing order, so the folder is expected to hold a single database file. If
     * the folder is empty, db stays null.
     */
    public YubiDbContentManager(String code, String book_code) {
    	
        File path = new File(AppStorage.getPathContent(code, book_code) + "/database");
        File[] files = path.listFiles();
        // 最初のファイルのみを開く
        for (File filedb : files) {
            db = SQLiteDatabase.openOrCreateDatabase(filedb, null);
            break;
        }

    }

    /**
     * データベースのクローズ
     */
    public void close()
    {
        // Setting db to null makes a second close call a no-op.
        if(db != null)
        {
            db.close();
            db = null;
        }
    }

    /*=======================================================================*/
    /*  PageList */
    /*=======================================================================*/
    public List<String> getPageList() {
        // Returns the image column of every page row, ordered by page number.
        List<String> res = null;
        String table = "page";
        String[] columns = {"image" };
        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = "page asc";

        Cursor c = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);

        res = new ArrayList<String>();
        while (c.moveToNext()) {
            res.add(c.getString(0));
        }

        c.close();

        return res;
    }
    
    /*=======================================================================*/
    /*  PageNoList */
    /*=======================================================================*/
    public List<Integer> getPageNoList(List<Integer> page_no_list) {
        
    	List<Integer> list = null;
    	String sql = "";
    	StringBuffer sqlb = new StringBuffer();
    	sqlb.append("select ");
    	sqlb.append("  page, image ");
    	sqlb.append("from ");
    	sqlb.append("  page ");
    	sqlb.append("where ");
    	sqlb.append("  1 = 1 ");
    	
    	if(page_no_list.size() > 0){
    		sqlb.append("  and ");
    		sqlb.append("  page not in( ");
    		for(int i=0;i<page_no_list.size();i++){
    			
    			if(i == page_no_list.size()-1){
    				sqlb.append(" " +String.valueOf(page_no_list.get(i))+ " ");
    			}else{
    				sqlb.append(" " +String.valueOf(page_no_list.get(i))+ ", ");
    			}
    		}
    		sqlb.append(" ) ");
    	}
    	
    	sqlb.append("order by ");
    	sqlb.append("  page asc ");
    	// String.format with no arguments returns the text unchanged only while the SQL contains
    	// no % sign.
    	sql = String.format(sqlb.toString());
    	
        Cursor c = db.rawQuery(sql, null);

        list = new ArrayList<Integer>();
        while (c.moveToNext()) {
            list.add(c.getInt(0));
        }
        
        c.close();

        return list;
    }

    
    /*=======================================================================*/
    /*  Get Page Not List */
    /*=======================================================================*/
    public List<String> getPageList(List<Integer> page_no_list) {
        
    	List<String> list = null;
    	String sql = "";
    	StringBuffer sqlb = new StringBuffer();
    	sqlb.append("select ");
    	sqlb.append("  page, image ");
    	sqlb.append("from ");
    	sqlb.append("  page ");
    	sqlb.append("where ");
    	sqlb.append("  1 = 1 ");
    	
    	if(page_no_list.size() > 0){
    		sqlb.append("  and ");
    		sqlb.append("  page not in( ");
    		for(int i=0;i<page_no_list.size();i++){
    			
    			if(i == page_no_list.size()-1){
    				sqlb.append(" " +String.valueOf(page_no_list.get(i))+ " ");
    			}else{
    				sqlb.append(" " +String.valueOf(page_no_list.get(i))+ ", ");
    			}
    		}
    		sqlb.append(" ) ");
    	}
    	
    	sqlb.append("order by ");
    	sqlb.append("  page asc ");
    	sql = String.format(sqlb.toString());
    	
    	
        Cursor c = db.rawQuery(sql, null);

        list = new ArrayList<String>();
        while (c.moveToNext()) {
            list.add(c.getString(1));
        }
        
        c.close();

        return list;
    }
    
    
    /*=======================================================================*/
    /*  Pageを Map に詰めて返却します(最終行は除く)。 */
    /*=======================================================================*/
    public Map<String, String> getPageMapList(List<Integer> page_no_list) {
    	
    	Map<String, String> page_map_list = new HashMap<String, String>();
    	
    	String sql = "";
    	StringBuffer sqlb = new StringBuffer();
    	sqlb.append("select ");
    	sqlb.append("  page, image ");
    	sqlb.append("from ");
    	sqlb.append("  page ");
    	sqlb.append("where ");
    	sqlb.append("  1 = 1 ");
    	
    	if(page_no_list.size() > 0){
    		sqlb.append("  and ");
    		sqlb.append("  page not in( ");
    		for(int i=0;i<page_no_list.size();i++){
    			
    			if(i == page_no_list.size()-1){
    				sqlb.append(" " +String.valueOf(page_no_list.get(i))+ " ");
    			}else{
    				sqlb.append(" " +String.valueOf(page_no_list.get(i))+ ", ");
    			}
    		}
    		sqlb.append(" ) ");
    	}
    	
    	sqlb.append("order by ");
    	sqlb.append("  page asc ");
    	sql = String.format(sqlb.toString());
    	
    	
        Cursor c = db.rawQuery(sql, null);

        int list_max_count = c.getCount();
        int list_now_count = 1;
        
        while (c.moveToNext()) {
        	if(list_now_count != list_max_count){
        		page_map_list.put(String.valueOf(c.getInt(0)), c.getString(1));
        	}
        	list_now_count++;
        }
        
        c.close();

        return page_map_list;
    }

    /*=======================================================================*/
    /*  ページ表 */
    /*=======================================================================*/
    public boolean checkPage() {
    	boolean check = false;
   	
    	String sql = "";
    	StringBuffer sqlb = new StringBuffer();
    	sqlb.append("SELECT ");
    	sqlb.append("  COUNT(*) AS count ");
    	sqlb.append("FROM ");
    	sqlb.append("  sqlite_master ");
    	sqlb.append("WHERE ");
    	sqlb.append("  type='table' ");
    	sqlb.append("  And name='page' ");
    	sql = String.format(sqlb.toString());
    	
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
    	
    	if(count > 0){
    		check = true;
    	}
    	
        return check;
    }

    /**
     * Creates the page table and inserts one row per list entry, numbered from 0 by list index.
     * CREATE TABLE has no IF NOT EXISTS, so it throws when the table is already there. checkPage
     * is the way to test for that first.
     */
    public void createPage(List<String> sql_param_list) {

        // page 表を作成
        db.execSQL("CREATE TABLE page ( page int not null, image varchar(255) not null, primary key ( page ) )");
        for (int i = 0; i < sql_param_list.size(); i++) {
        	// データの挿入
            String sql_ins = "insert into page ( page, image ) values ( ?, ? )";
            String[] sql_param = { String.valueOf(i), sql_param_list.get(i) };
            db.execSQL(sql_ins, sql_param);
        }
    }
    
    /*=======================================================================*/
    /*  ページ */
    /*=======================================================================*/
    public List<db_page> getPageNoList(){
    	
    	String sql = "";
    	StringBuffer sqlb = new StringBuffer();
    	sqlb.append("select page, image ");
    	sqlb.append("from page ");
    	
    	sql = String.format(sqlb.toString());
		
		Cursor c = db.rawQuery(sql, null);
		
		List<db_page> list = new ArrayList<db_page>();
		while(c.moveToNext()){
			db_page row = new db_page();
			
			row.page = c.getInt(0);
			row.image = c.getString(1);
			list.add(row);
		}
		c.close();
		
		return list;
		
    }
    
    /**
     * One row of the page table: the page number and its image name template.
     */
    public static class db_page {
    	public int page;
    	public String image;
    }
    
    /*=======================================================================*/
    /*  エッジ表 */
    /*=======================================================================*/
    public db_edge getEdgeSound(int page, float x, float y) {
    	
    	String sql = "";
    	StringBuffer sqlb = new StringBuffer();
    	sqlb.append("select page, sound, x, y, width, height ");
    	sqlb.append("from edge ");
    	sqlb.append("where page = %d ");
    	sqlb.append("and x < %f and %f < x + width ");
    	sqlb.append("and y < %f and %f < y + height ");
    	
    	// Locale.US keeps "." as the decimal mark in %f, so SQL stays valid on devices whose
    	// locale writes decimals with a comma.
    	sql = String.format(Locale.US, sqlb.toString(), page, x, x, y, y);
		
		Cursor c = db.rawQuery(sql, null);
		
		db_edge row = null;
		while(c.moveToNext()){
			row = new db_edge();
			
			row.page = c.getInt(0);
			row.sound = c.getString(1);
			row.x = c.getFloat(2);
			row.y = c.getFloat(3);
			row.width = c.getFloat(4);
			row.height = c.getFloat(5);
		}
		c.close();
		
		return row;
    }
    
    /**
     * Matches rows whose x and y equal the given values as printed by %f with six decimals, for
     * example 12.5 becomes 12.500000. It returns the last match, or null.
     */
    public db_edge getMatchEdgeSound(int page, float x, float y) {
    	
    	String sql = "";
    	StringBuffer sqlb = new StringBuffer();
    	sqlb.append("select page, sound, x, y, width, height ");
    	sqlb.append("from edge ");
    	sqlb.append("where page = %d ");
    	sqlb.append("and x = %f ");
    	sqlb.append("and y = %f ");
    	sql = String.format(Locale.US, sqlb.toString(), page, x, y);
		
		Cursor c = db.rawQuery(sql, null);
		db_edge row = null;
		while(c.moveToNext()){
			row = new db_edge();
			row.page = c.getInt(0);
			row.sound = c.getString(1);
			row.x = c.getFloat(2);
			row.y = c.getFloat(3);
			row.width = c.getFloat(4);
			row.height = c.getFloat(5);
		}
		c.close();
		
		return row;
    }
  
    /**
     * Looks up an area by sound name using LIKE, so % or _ in the argument act as wildcards. page
     * is not selected and stays 0 in the result. The last match wins, or null if none.
     */
    public db_edge getEdgeSound(String sound) {
    	
    	String sql = "select x, y, width, height, sound from edge where sound like ? ";
    	
    	
    	// Debug
		Log.v("debug", "sql : " + sql);
    	
    	Cursor c = db.rawQuery(sql, new String[]{ String.valueOf(sound) });
		db_edge row = null;
		while(c.moveToNext()){
			row = new db_edge();
			row.x = c.getFloat(0);
			row.y = c.getFloat(1);
			row.width = c.getFloat(2);
			row.height = c.getFloat(3);
			row.sound = c.getString(4);
		}
		c.close();
		
		return row;
    }
    
    /**
     * Returns every sound area of the page, in database order. The list is empty when the page has
     * none.
     */
    public List<db_edge> getEdgeSoundAll(int page){
    	String sql = "";
    	StringBuffer sqlb = new StringBuffer();
    	sqlb.append("select page, sound, x, y, width, height ");
    	sqlb.append("from edge ");
    	sqlb.append("where page = %d ");
    	
    	sql = String.format(sqlb.toString(), page);
		Cursor c = db.rawQuery(sql, null);
		
		List<db_edge> list = new ArrayList<db_edge>();
		db_edge row = null;
		while(c.moveToNext()){
			row = new db_edge();
			row.page = c.getInt(0);
			row.sound = c.getString(1);
			row.x = c.getFloat(2);
			row.y = c.getFloat(3);
			row.width = c.getFloat(4);
			row.height = c.getFloat(5);
			list.add(row);
		}
		c.close();
		return list;
    }
    
    
    /**
     * One row of the edge table: a rectangle on a page, given by its corner and size, and the
     * sound tied to it.
     */
    public static class db_edge {
    	public int page;
    	public String sound;
    	public float x;
    	public float y;
    	public float width;
    	public float height;
    }

    /*=======================================================================*/
    /*  リンク表 */
    /*=======================================================================*/
    public db_link getLinkGoto(int page, float x, float y) {
    	String sql = "";
    	StringBuffer sqlb = new StringBuffer();
    	sqlb.append("select page, goto, x, y, width, height ");
    	sqlb.append("from link ");
    	sqlb.append("where page = %d ");
    	sqlb.append("and x < %f and %f < x + width ");
    	sqlb.append("and y < %f and %f < y + height ");
    	
    	sql = String.format(Locale.US, sqlb.toString(), page, x, x, y, y);
    	
		Cursor c = db.rawQuery(sql, null);
		db_link row = null;
		while(c.moveToNext()){
			row = new db_link();
			row.page = c.getInt(0);
			row.gotoPage = c.getString(1);
			row.x = c.getFloat(2);
			row.y = c.getFloat(3);
			row.width = c.getFloat(4);
			row.height = c.getFloat(5);
		}
		c.close();
		return row;
    }
    
    /**
     * Returns distinct link targets missing from the given list, dropping targets of 0 or less.
     * With gotos 3, 3, 7, 0 and an existing list of [3], the result is [7]. An empty list adds no
     * filter.
     */
    public List<Integer> getLinkPageNoNotList(List<Integer> page_exist_list) {
        
    	List<Integer> list = null;
    	String sql = "";
    	StringBuffer sqlb = new StringBuffer();
    	sqlb.append("select goto ");
    	sqlb.append("from link ");
    	sqlb.append("where ");
    	sqlb.append("  1 = 1 ");
    	
    	if(page_exist_list.size() > 0){
    		sqlb.append("  and ");
    		sqlb.append("  goto not in( ");
    		for(int i=0;i<page_exist_list.size();i++){
    			
    			if(i == page_exist_list.size()-1){
    				sqlb.append(" " +String.valueOf(page_exist_list.get(i))+ " ");
    			}else{
    				sqlb.append(" " +String.valueOf(page_exist_list.get(i))+ ", ");
    			}
    		}
    		sqlb.append(" ) ");
    	}
    	
    	sqlb.append("group by ");
    	sqlb.append("  goto ");
    	sql = String.format(sqlb.toString());
    	
        Cursor c = db.rawQuery(sql, null);
        
        list = new ArrayList<Integer>();
        while (c.moveToNext()) {
        	if(c.getInt(0) > 0){
        		list.add(c.getInt(0));
        	}
        }
        
        c.close();

        return list;
    }
    
    /**
     * Returns every link area on the page in database order, each with its target page as a
     * string.
     */
    public List<db_link> getLinkGotoAll(int page){
    	String sql = "";
    	StringBuffer sqlb = new StringBuffer();
    	sqlb.append("select page, goto, x, y, width, height ");
    	sqlb.append("from link ");
    	sqlb.append("where page = %d ");
    	
    	sql = String.format(sqlb.toString(), page);
		Cursor c = db.rawQuery(sql, null);
		
		List<db_link> list = new ArrayList<db_link>();
		db_link row = null;
		while(c.moveToNext()){
			row = new db_link();
			row.page = c.getInt(0);
			row.gotoPage = c.getString(1);
			row.x = c.getFloat(2);
			row.y = c.getFloat(3);
			row.width = c.getFloat(4);
			row.height = c.getFloat(5);
			list.add(row);
		}
		c.close();
		return list;
    }
    
    /**
     * One row of the link table: a rectangle on a page and the page it leads to.
     */
    public static class db_link {
    	public int page;
    	public String gotoPage;
    	public float x;
    	public float y;
    	public float width;
    	public float height;
    }

    /*=======================================================================*/
    /*  目次表 */
    /*=======================================================================*/
    public List<db_catalog> getAllCatalog(){
    	
    	String sql = "";
    	StringBuffer sqlb = new StringBuffer();
    	sqlb.append("select ");
    	sqlb.append("  (select B.caption from catalog B where B.section = A.section and B.page = -1), ");
    	sqlb.append("  A.page, ");
    	sqlb.append("  A.caption, ");
    	sqlb.append("  A.image ");
    	sqlb.append("from ");
    	sqlb.append("  catalog A ");
    	sqlb.append("where ");
    	sqlb.append("  A.section > -1 ");
    	sqlb.append("and ");
    	sqlb.append("  A.page > -1 ");
    	sqlb.append("order by ");
    	sqlb.append("  A.section, page ");
    	sql = sqlb.toString();
    	
		Cursor c = db.rawQuery(sql, null);
		
		List<db_catalog> list = new ArrayList<db_catalog>();
		while(c.moveToNext()){
			db_catalog y = new db_catalog();
			
			y.section = c.getString(0);
			y.page = c.getInt(1);
			y.caption = c.getString(2);
			y.image = c.getString(3);
			list.add(y);
		}
		c.close();
		
		return list;
    }
    
    /**
     * One table of contents entry. section holds the header caption from getAllCatalog, not a
     * section number.
     */
    public static class db_catalog {
    	public String section;
    	public int page;
    	public String caption;
    	public String image;
    }
    
    /*=======================================================================*/
    /*  インデックス情報取得 */
    /*=======================================================================*/
    public List<db_japanese> getIndexList(){
    	
		// Entries with idx up to 999 form the top level of the kana index.
		String sql = "select idx, kana from japanese where idx <= 999 order by idx asc";
		Cursor c = db.rawQuery(sql, null);
		
		List<db_japanese> list = new ArrayList<db_japanese>();
		while(c.moveToNext()){
			db_japanese y = new db_japanese();
			
			y.idx = c.getInt(0);
			y.kana = c.getString(1);
			list.add(y);
		}
		c.close();
		
		return list;
		
    }
    
    /*=======================================================================*/
    /*  インデックス(詳細)情報取得(指定ページを除外して) */
    /*=======================================================================*/
    public List<db_word> getIndexListDetail(int idx, List<Integer> page_no_list){    
		// 1. インデックス(単発)情報
		String sql = "select * from japanese where idx >= ? and idx <= ? order by idx asc";
		String startIdx = String.valueOf(idx * 1000);
		String endIdx = String.valueOf(idx * 1000 + 999);
		Cursor c = db.rawQuery(sql, new String[]{startIdx, endIdx});
		
		List<db_japanese> list = new ArrayList<db_japanese>();
		while(c.moveToNext()){
			db_japanese y = new db_japanese();
			
			// select * is read by position, so this depends on idx and kana being the first two
			// columns of the japanese table.
			y.idx = c.getInt(0);
			y.kana = c.getString(1);
			list.add(y);
		}
		c.close();
		
		// 2. インデックス(複数)のSQL作成	
		String sql_detail = "select page, sound, japanese, alien, ruby, kana from word where 1 = 1 ";
		List<String> sql_detail_args = new ArrayList<String>();
		
		if(list.size() > 0){
			sql_detail = sql_detail + " AND ( ";
		}
		
		boolean first_flg = true;
		for(db_japanese row : list){
			if (first_flg == true) {
				first_flg = false;
				sql_detail = sql_detail + " kana like ? ";
			} else {
				sql_detail = sql_detail + " or kana like ? ";
			}
			// Adding "%" turns each kana into a prefix match. For example, "か" matches "かさ".
			sql_detail_args.add(row.kana + "%");
		}
		
		if(list.size() > 0){
			sql_detail = sql_detail + " ) ";
		}
		
		if(page_no_list.size() > 0){
			sql_detail = sql_detail + "  and ";
			sql_detail = sql_detail + "  page not in( ";

			for(int i=0;i<page_no_list.size();i++){
				
				if(i == page_no_list.size()-1){
					sql_detail = sql_detail + " " + String.valueOf(page_no_list.get(i)) + " ";
				}else{
					sql_detail = sql_detail + " " + String.valueOf(page_no_list.get(i)) + ", ";
				}
			}
			sql_detail = sql_detail + " ) ";
		}
		
		sql_detail = sql_detail + " order by kana ";
		
		// 3. インデックス(詳細)情報
		Cursor c2 = db.rawQuery(sql_detail, sql_detail_args.toArray(new String[0]));
		
		List<db_word> listDetail = new ArrayList<db_word>();
		while(c2.moveToNext()){
			db_word y = new db_word();
			
			y.page = c2.getInt(0);
			y.sound = c2.getString(1);
			y.japanese = c2.getString(2);
			y.alien = c2.getString(3);
			y.ruby = c2.getString(4);
			y.kana = c2.getString(5);
			listDetail.add(y);
		}
		c2.close();
		return listDetail; 
    }
    
    /*=======================================================================*/
    /*  検索用のワード一覧を取得 */
    /*=======================================================================*/
    public List<db_word> getWordList(String word_noun) {
		/* select 句*/
		String sql = "select page, sound, japanese, alien, ruby, kana from word "; 

		/* where句 */
		// 日本語
		String sql2 = "where japanese like ? ";
		// 外国語 
		String sql3 = "or alien like ? ";
		// かな
		String sql4 = "or kana like ? ";

		/* order by 句 */
		// 順番
		String sql5 = "order by japanese, kana, alien ";
		
		// 結合
		sql = sql + sql2 +sql3 + sql4 + sql5;

		// Debug
		Log.v("debug", "getWordList SQL : "+ sql);

		// Matches the text anywhere in japanese, alien or kana. % or _ typed by the user act as
		// wildcards, and a null argument becomes the literal text "%null%".
		String pattern = "%" + word_noun + "%";
		Cursor c = db.rawQuery(sql, new String[]{ pattern, pattern, pattern });
		
		List<db_word> list = new ArrayList<db_word>();
		while(c.moveToNext()){
			db_word y = new db_word();
			y.page = c.getInt(0);
			y.sound = c.getString(1);
			y.japanese = c.getString(2);
			y.alien = c.getString(3);
			y.ruby = c.getString(4);
			y.kana = c.getString(5);
			list.add(y);
		}
		c.close();
		return list;
    }
    
    /**
     * Returns true only when word has more than one row, so a table with a single word counts as
     * no index. All rows are read just to count them.
     */
    public boolean checkIndexExist(){
    	String sql = "select * from word";
    	Cursor c = db.rawQuery(sql, null); 		
    	int count = c.getCount();
    	c.close();
        if(count > 1){
        	return true;
        } else {
        	return false;
        }
    }
    
    /*=======================================================================*/
    /*  データ一覧(付箋取得) */
    /*=======================================================================*/
    public List<db_word> getWordArrayListByArraySound(String[] sound_param_list){
    	
    	List<db_word> list = new ArrayList<db_word>();
    	
    	if(sound_param_list.length > 0){
	    	String sql = "";
	    	List<String> sql_args = new ArrayList<String>();
	    	StringBuffer sqlb = new StringBuffer();
	    	sqlb.append("select ");
	    	sqlb.append("  A.page, ");
	    	sqlb.append("  A.sound, ");
	    	sqlb.append("  A.japanese, ");
	    	sqlb.append("  A.alien, ");
	    	sqlb.append("  A.ruby ");
	    	sqlb.append("from ");
	    	sqlb.append("  word A ");
	    	
	    	if(sound_param_list.length > 0){
	        	sqlb.append("where ");
	        	sqlb.append("  sound IN ( ");
	        	
	        	for(String sound_str : sound_param_list){
	        		sqlb.append(" ?, ");
	        		sql_args.add(String.valueOf(sound_str));
	        	}
	        	// Each placeholder is followed by a comma, so this closing literal keeps the IN
	        	// list valid. Two sounds give "sound IN (  ?,   ?,   'dummy9999' )".
	        	sqlb.append(" 'dummy9999' ) ");
	        }
			sql = sqlb.toString();
	    	
			Cursor c = db.rawQuery(sql, sql_args.toArray(new String[0]));
			
			while(c.moveToNext()){
				db_word y = new db_word();
				
				y.page = c.getInt(0);
				y.sound = c.getString(1);
				y.japanese = c.getString(2);
				y.alien = c.getString(3);
				y.ruby = c.getString(4);
				list.add(y);
			}
			c.close();
    	}
		
		return list;
    }
    
    /**
     * One kana index row: its numeric key idx and the kana text.
     */
    public static class db_japanese {
    	public int idx;
    	public String kana;
    }
    
    /**
     * One word row: page, sound name, Japanese text, foreign text, reading (ruby) and kana. Which
     * fields are filled depends on the query.
     */
    public static class db_word {
    	public int page;
    	public String sound;
    	public String japanese;
    	public String alien;
    	public String ruby;
    	public String kana;
    }

}
