/*
 * Keeps string values by key in the Hash table, reached through DataBaseUtil.getDb. The
 * constructor creates the table and saves a DefaultKey row. get reads a value by key. set first
 * counts the rows for the key, then inserts or updates. remove, removeAll and getAll act on the
 * same table. Each method catches and logs database errors instead of throwing them.
 */
package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;
import android.database.Cursor;

import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.lib.logic.model.Hash;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;

import java.util.ArrayList;
import java.util.List;

public class HashHelp {  
	private Context context;
	
	public HashHelp(Context ctx){
		this.context = ctx;
		DbUtils db = DataBaseUtil.getDb(ctx);
		try{
			db.createTableIfNotExist(Hash.class);
		}catch(Exception e){
			DebugLog.e(e.toString());
		}
		
		try{
			Hash hash = new Hash();
			hash.setKey("DefaultKey");
			hash.setVal("DefaultVal");
			db.saveBindingId(hash);  
		}catch(Exception e){
			DebugLog.e(e.toString());
		}
	}
	
	public String get(String key){
		// Stays "" when no row has the key or the lookup throws, so a caller cannot tell a missing
		// key from a stored empty value.
		String value= "";
		Hash hash = new Hash();
		
		try{
			hash = DataBaseUtil.getDb(context).findFirst(Selector.from(Hash.class)
					.where("key","=",key));
			if(hash!=null){
				value = hash.getVal();
			} 
		}catch(Exception e){
			DebugLog.e(e.toString());
		}
		
		return value;
	}
	
	public void set(String key,String val){
		DbUtils db = DataBaseUtil.getDb(context);
		// If the count query throws, count stays 0 and the method falls through to an insert.
		int count= 0;
		try {
			Cursor cursor = db.execQuery(new SqlInfo("select count(*) from Hash where key=?",key));
			cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
		} catch (Exception ee) {
			DebugLog.e(ee.toString());
		}
		
		// A count of 0 inserts a new row. Any other count rewrites val on every row with that key.
		if(count==0){
			Hash hash = new Hash();
			hash.setKey(key);
			hash.setVal(val);
			
			try {
				db.saveBindingId(hash);  
			} catch (Exception e) {
				DebugLog.e(e.toString());
			}
		}else{
			try {
				db.execNonQuery(new SqlInfo("UPDATE Hash SET val = ?  WHERE key=?;",val,key));
			} catch (Exception e) {
				DebugLog.e(e.toString());
			} 
		}
	}
	
	public void remove(String key){
		try {
			DataBaseUtil.getDb(context).execNonQuery(new SqlInfo("DELETE FROM Hash WHERE key=?;",key)); 
		} catch (Exception e) {
			DebugLog.e(e.toString());
		} 
	}
	
	public void removeAll(){
		try {
			DataBaseUtil.getDb(context).execNonQuery("DELETE FROM Hash;"); 
		} catch (Exception e) {
			DebugLog.e(e.toString());
		}  	 
	}
	
	public List<Hash> getAll(){
		List<Hash> list = new ArrayList<Hash>();
		
		DbUtils db = DataBaseUtil.getDb(context);
	    try {
	    	// On failure list keeps the empty list created above.
	    	list = db.findAll(Hash.class); 
		} catch (Exception e) {
			DebugLog.i(e.toString());
		}
		 
		return list;
	}
}
