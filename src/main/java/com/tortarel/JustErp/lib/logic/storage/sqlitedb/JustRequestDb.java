/*
 * Stores JustRequest records in the just_request table. The constructor puts its context in a
 * static field and creates the table. If the table is empty, it seeds one row of empty strings and
 * zero times. The static getAllJst, addJst and delAllJst then work through that static context, so
 * an instance has to be built before they can reach the database.
 */
package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;
import android.database.Cursor;

import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.lib.logic.model.JustRequest;
import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.List;

public class JustRequestDb {
	/**
	 * Static, so the latest constructor call sets the context used by all the static methods.
	 */
	public static Context context; 
	public JustRequestDb(Context ctx) {
		context = ctx;
		
		DbUtils db = DataBaseUtil.getDb(ctx);
		int count = 0;
		
		try { 
			db.createTableIfNotExist(JustRequest.class);
			
			Cursor cursor = db.execQuery("select count(*) from just_request");
			cursor.moveToFirst();
			count = cursor.getInt(0);
			cursor.close(); 
		} catch (Exception e) {
			DebugLog.e(e.toString());
		}
		
		
		// count also stays 0 when the count query throws, which leads to the seed insert.
		if(count==0){
			
			try {
				JustRequest jst = new JustRequest();
				
				jst.setAndroidversion("");
				jst.setAppversion("");
				jst.setDevicename("");
				jst.setGettime(0L);
				jst.setIsSuccess(1);
				jst.setPostdata("");
				jst.setResponsestr("");
				jst.setPosttime(0L);
				jst.setRequestmethod("");
				jst.setRequesturl("");
				jst.setSerruntime(0L);
				jst.setUserid("");
				jst.setUsername("");
				
				db.saveBindingId(jst);
			} catch (Exception e) {
				DebugLog.e(e.toString());
			}
			
		}
	}
	
	public static List<JustRequest> getAllJst(){
		List<JustRequest> list = new ArrayList<JustRequest>();
		try {
			list =  DataBaseUtil.getDb(context).findAll(JustRequest.class) ; 
		} catch (Exception e) { 
			e.printStackTrace();
		}
		return list;
	}
	
	public static void addJst(JustRequest jst){
		try {
			// Does nothing while no instance has been constructed.
			if(context!=null){
				DataBaseUtil.getDb(context).saveBindingId(jst);
			} 
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	
	
	public static void delAllJst(){
		try {
			if(context!=null){
				// Removes the seed row too; only the next constructor run restores it.
				DataBaseUtil.getDb(context).execNonQuery("DELETE FROM just_request"); 
			} 
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
}
