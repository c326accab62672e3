/*
 * Key/value configuration store in the Sys table. The constructor creates the table and, if it is
 * empty, seeds msgUpTime. getVal returns "" for a missing key or a failed lookup. setVal runs a
 * count query, then inserts a new key or updates every row with an existing one. Typed accessors
 * wrap the keys msgUpTime and testIP.
 */
package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;
import android.database.Cursor;

import com.tortarel.JustErp.common.util.DebugLog;
import com.tortarel.JustErp.lib.logic.model.Sys;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;

public class SysConfigDb {
    private Context context;
    /**
     * Seed value for msgUpTime, written only when the table starts out empty.
     */
    private String msgUpTime = "1999-09-09 09:09:09.999";
    public SysConfigDb(Context ctx){
        this.context = ctx;
        DbUtils db = DataBaseUtil.getDb(ctx);
        // Stays 0 if the count query throws, so the seed insert is then attempted.
        int count = 0;
        try {
            db.createTableIfNotExist(Sys.class);
            Cursor cursor = db.execQuery("select count(*) from Sys");
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();

        } catch (Exception e) {
            DebugLog.e(e.toString());
        }

        if(count==0){
            try {
                Sys config = new Sys();
                config.setKey("msgUpTime");
                config.setVal(msgUpTime);
                db.saveBindingId(config);
            } catch (Exception e) {
                DebugLog.e(e.toString());
            }
        }
    }

    public String getVal(String key){
        String val = "";
        Sys config = new  Sys();

        try {
            config = DataBaseUtil.getDb(context).findFirst(Selector.from(Sys.class).where("key", "=", key));
            if(config!=null){
                val = config.getVal();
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
            // If this query throws, count stays 0 and an insert follows even when the key already
            // exists.
            Cursor cursor = db.execQuery(new SqlInfo("select count(*) from Sys where key=?",key));
            cursor.moveToFirst();
            count = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
            DebugLog.e(e.toString());
        }

        if(count==0){
            Sys config = new Sys();
            config.setKey(key);
            config.setVal(val);

            try {
                db.saveBindingId(config);
            } catch (Exception e) {
                DebugLog.e(e.toString());
            }
        }else{
            try {
                db.execNonQuery(new SqlInfo("UPDATE Sys SET val = ?  WHERE key=?;",val,key));
            } catch (Exception e) {
                DebugLog.e(e.toString());
            }
        }

    }
    public String getMsgUpTime()
    {
        // Returns the seed value until setMsgUpTime stores another.
        return this.getVal("msgUpTime");
    }

    public void setMsgUpTime(String upTime)
    {
        this.setVal("msgUpTime", upTime);
    }

    public String getTestIP()
    {
        // The value is lower-cased when read, not when stored. A never-set testIP comes back from
        // getVal as "".
        return this.getVal("testIP").toLowerCase();
    }

    public void setTestIP(String ip)
    {
        this.setVal("testIP", ip);
    }

}
