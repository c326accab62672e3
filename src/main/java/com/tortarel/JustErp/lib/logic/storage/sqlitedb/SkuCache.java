/*
 * Caches TblSku records in tbl_sku, looked up by un_sku_id. The constructor creates the table and,
 * if it is empty, seeds a row whose fields are all "init". getSkuInfo finds a row by the
 * upper-cased key, and set saves a record only when getSkuInfo finds no match. remove, removeAll
 * and getAll act on the same table. Errors are logged and swallowed.
 */
package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;
import android.database.Cursor;

import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.lib.logic.model.TblSku;
import com.tortarel.JustErp.lib.utils.MyLog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class SkuCache {
	private Context context;
	public SkuCache(Context ctx){
		this.context = ctx;
		DbUtils db = DataBaseUtil.getDb(ctx); 
		int count = 0;
		// The seed insert sits in the same try block as the count, so a failed count query skips
		// seeding altogether.
		try {
			db.createTableIfNotExist(TblSku.class);
			Cursor cursor = db.execQuery("select count(*) from tbl_sku");
			cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close(); 
			 if(count==0){
				 TblSku tblSku = new TblSku();
				 tblSku.setIId("init");
				 tblSku.setNumSkuId("init");
				 tblSku.setPropertiesValue("init");
				 tblSku.setSkuCode("init");
				 tblSku.setSkuId("init");
				 tblSku.setPic("init");
				 tblSku.setUnSkuId("init");
				 tblSku.setJsonStr("init");  
				 db.saveBindingId(tblSku);
				
			}  
		} catch (Exception e) {
			DebugLog.e(e.toString());
			MyLog.e("db", e);
		}
	}
	
	public TblSku getSkuInfo(String skuId){
		TblSku tblSku = null;
		try {
			// skuId is upper-cased before matching, so "ab12" finds a row stored with un_sku_id
			// "AB12". A null skuId throws NullPointerException, which the DbException catch does
			// not handle.
			tblSku = DataBaseUtil.getDb(context).findFirst(Selector.from(TblSku.class)
					.where("un_sku_id","=",skuId.toUpperCase()));
		} catch (DbException e) {
			DebugLog.e(e.toString());
		}
		return tblSku;
	}
	
	public void set(TblSku tblSku){
		try {
			DbUtils db = DataBaseUtil.getDb(context);
			// Insert-only: if a row already matches, the stored record is left as it is and the
			// new one is dropped.
			TblSku tSku = getSkuInfo(tblSku.getUnSkuId());
			if(tSku==null){
				db.saveBindingId(tblSku);
			}
		} catch (Exception e) {
			DebugLog.e(e.toString());
		}
	}
	
	public void remove(String skuId){
		try {
			// Upper-cases the key the same way getSkuInfo does.
			DataBaseUtil.getDb(context).execNonQuery(new SqlInfo("DELETE FROM tbl_sku WHERE un_sku_id=?;",skuId.toUpperCase())); 
		} catch (DbException e) {
			DebugLog.e(e.toString());
		}   
	} 
	
	public void removeAll(){
		try {
			DataBaseUtil.getDb(context).execNonQuery("DELETE FROM tbl_sku;"); 
		} catch (DbException e) {
			DebugLog.e(e.toString());
		}  	 
	}
	
	public List<TblSku> getAll(){
		List<TblSku> list = new ArrayList<TblSku>();
		
		// An error leaves the empty list created above as the result.
		DbUtils db = DataBaseUtil.getDb(context);
	    try {
	    	list = db.findAll(TblSku.class); 
		} catch (DbException e) {
			DebugLog.i(e.toString());
		}
		 
		return list;
	}
}
