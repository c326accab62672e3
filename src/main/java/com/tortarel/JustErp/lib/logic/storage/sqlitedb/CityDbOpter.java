package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the area hierarchy in tbl_area from a database opened through AssetsDatabaseManager.
 */
public class CityDbOpter {

	private  static AssetsDatabaseManager mg;
	private static SQLiteDatabase db;

	public CityDbOpter(Context context) {
	
		// The manager and database are static, so only the first instance opens them and later
		// instances reuse that handle until close().
		if(db==null){

			if(mg==null){
				AssetsDatabaseManager.initManager(context);
				mg = AssetsDatabaseManager.getManager();
			}	
			db = mg.getDatabase("citydb20190304.sqlite");
			
		}
		
		
	}
	
	public SQLiteDatabase getDb(){
		return db;
	}

	/**
	 * This closes the shared static handle for every instance and sets db back to null, so the next
	 * instance opens it again.
	 */
	public void close(){
		db.close();
		db = null;
	}
	
	/**
	 * Returns one map per child row, with keys id, name and parentId. The list is empty when
	 * nothing matches or the query throws.
	 */
	public List<Map<String, String>> getList(String parentId){
		Cursor cursor = null;
		List<Map<String, String>> list = new ArrayList<Map<String,String>>(); 
		
		try{
			cursor = db.rawQuery("SELECT * FROM tbl_area WHERE parent_id = ? ", new String[]{parentId});
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", cursor.getString(cursor.getColumnIndex("id")));
				map.put("name", cursor.getString(cursor.getColumnIndex("name")));
				map.put("parentId", parentId);
				list.add(map);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		
		return list;

	}
	
	/**
	 * Returns the parent_id of the first row for tId, or an empty string when no row matches.
	 */
	public String getParentId(String tId){
		Cursor cursor = db.rawQuery("SELECT * FROM tbl_area WHERE id = ? ", new String[]{tId});
		try{
			while (cursor.moveToNext()) 
			{
				return cursor.getString(cursor.getColumnIndex("parent_id"));
			}
			return "";
		}finally{
			cursor.close();
		}
	}

	
}
