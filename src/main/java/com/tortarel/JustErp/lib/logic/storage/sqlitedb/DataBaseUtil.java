package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;
import android.database.Cursor;

import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;

/**
 * Wraps the per-user xUtils database, which is named after the user ID from JustSP and kept at
 * schema version 1.
 */
public class DataBaseUtil {
	private DbUtils db;

	public DataBaseUtil(Context ctx) {
		JustSP sp = JustSP.get();
		DbUtils.DaoConfig daoConfig = new DbUtils.DaoConfig(ctx);
		daoConfig.setDbName(sp.getUserID());
		daoConfig.setDbVersion(1);
		// No migration runs here, so raising the version would not change any existing table.
		daoConfig.setDbUpgradeListener(new DbUtils.DbUpgradeListener() {
			
			@Override
			public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
			  
			}
		});

		db = DbUtils.create(daoConfig);
		db.configAllowTransaction(true);
	}

	/**
	 * Builds a new DbUtils for the current user on every call. Every helper in this package goes
	 * through it, so a change of user ID means a different database file.
	 */
	public static DbUtils getDb(Context ctx) {
		JustSP sp = JustSP.get();
		DbUtils.DaoConfig daoConfig = new DbUtils.DaoConfig(ctx);
		daoConfig.setDbName(sp.getUserID());
		daoConfig.setDbVersion(1);
		DbUtils d = DbUtils.create(daoConfig);
		d.configAllowTransaction(true);
		return d;
	}



	public int getMsgCount(){
		
		try{
			if(hasTable()==false){
				return 0;
			}
			Cursor cursor = db.execQuery("select count(*) from Msg where read=0");
            if(cursor.moveToNext()) {
                cursor.moveToFirst();
                cursor.getInt(0);
                cursor.close();
            }
        }catch(DbException ex){
            ex.printStackTrace();
        }catch(Throwable t){
        }
        return 0;
	}
	
	/**
	 * Marks every Msg row with this gid as read.
	 */
	public void updateMsgCount(String gid){
	     
		   try {
			db.execNonQuery(new SqlInfo("UPDATE Msg SET read = 1  WHERE gid=?;", gid));  
			} catch (DbException e) {
				e.printStackTrace();
			} 
	}
	//判断指定的表格是否存在
	public boolean hasTable(){
	    try{
	       //从sqlite_master表中查询Msg
	       Cursor cursor = db.execQuery("select name from sqlite_master where type='Msg';");
	        if(cursor.moveToNext()){
	             cursor.getString(0);
	         return true;
	           }
	        }catch(Exception ex){
	          	ex.printStackTrace();
	           }
	    
	     return false;
	}

	
}
