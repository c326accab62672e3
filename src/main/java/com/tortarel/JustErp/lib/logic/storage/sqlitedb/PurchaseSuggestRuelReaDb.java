/*
 * Small key/value store in the SuggestReadRule table. The constructor creates the table and, if it
 * is empty, seeds one row with the key msgUpTime. getVal and setVal then read and write values by
 * key through DataBaseUtil.getDb. Every database error is logged and swallowed.
 */
package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;
import android.database.Cursor;

import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.lib.logic.model.SuggestReadRule;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;

public class PurchaseSuggestRuelReaDb {
	private Context context;
	public PurchaseSuggestRuelReaDb(Context ctx){
		this.context = ctx;
		DbUtils db = DataBaseUtil.getDb(ctx);
		// count stays 0 if the count query throws, which leads to the seed insert below.
		int count = 0;
		try {
			db.createTableIfNotExist(SuggestReadRule.class);
			Cursor cursor = db.execQuery("select count(*) from SuggestReadRule");
			cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
            
		} catch (Exception e) {
			DebugLog.e(e.toString());
		}
		
		if(count==0){
			try {
				SuggestReadRule rule = new SuggestReadRule();
				rule.setKey("msgUpTime");
				rule.setVal("flase"); 
				db.saveBindingId(rule);
			} catch (Exception e) {
				DebugLog.e(e.toString());
			}
		}
	}
	
	public String getVal(String key){
		// "" is returned both for a key with no row and for a failed lookup.
		String val = "";
		SuggestReadRule rule = new  SuggestReadRule();
		
		try {
			rule = DataBaseUtil.getDb(context).findFirst(Selector.from(SuggestReadRule.class).where("key", "=", key));
			if(rule!=null){
				val = rule.getVal();
			}
		} catch (Exception e) {
			DebugLog.e(e.toString());
		}
		
		return val;
	}
	
	public void setVal(String key,String val){
		DbUtils db = DataBaseUtil.getDb(context);
		
		int count = 0;
		try {
			Cursor cursor = db.execQuery(new SqlInfo("select count(*) from SuggestReadRule where key=?",key));
			cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
		} catch (Exception e) {
			DebugLog.e(e.toString());
		}
		
		// A count of 0 means the key is new, so a row is inserted. Otherwise every row with the
		// key has its val replaced. If the count query failed, count is 0 and an insert is
		// attempted.
		if(count==0){
			SuggestReadRule rule = new SuggestReadRule();
			rule.setKey(key);
			rule.setVal(val);
			
			try {
				db.saveBindingId(rule);
			} catch (Exception e) {
				DebugLog.e(e.toString());
			}
		}else{
			try {
				db.execNonQuery(new SqlInfo("UPDATE SuggestReadRule SET val = ?  WHERE key=?;",val,key));
			} catch (Exception e) {
				DebugLog.e(e.toString());
			}
		}
		
	}
}
