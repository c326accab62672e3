/*
 * Enum singleton that keeps application log entries in a separate xUtils database named applog.
 * Init has to run before the other methods, because it builds the DbUtils handle. It also prunes:
 * when the start time saved in JustSP under "applog" is more than 72 hours old, or the table holds
 * more than 3000 rows, it resets that time and clears the table. The query methods page through
 * rows by id, listing or counting those above or at most a given id, with an optional type filter.
 */
package com.tortarel.JustErp.lib.logic.storage.sqlitedb;

import android.content.Context;

import com.tortarel.JustErp.common.util.StringUtil;
import com.tortarel.JustErp.lib.logic.model.log.AppLog;
import com.tortarel.JustErp.lib.logic.storage.sharedpreference.JustSP;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.ArrayList;
import java.util.List;

public enum LogDb {
    INSTANCE;

    private DbUtils db;
    private Context mContext;
    /**
     * Returns false when opening the database or creating the table throws. Errors during pruning
     * are ignored and still return true.
     */
    public boolean Init(Context context){
        try {
            // mContext serves as the initialised flag, so only the first call opens the database.
            if (mContext != null) return true;
            mContext = context;
            DbUtils.DaoConfig daoConfig = new DbUtils.DaoConfig(context);
            daoConfig.setDbName("applog");
            daoConfig.setDbVersion(1);
            db = DbUtils.create(daoConfig);
            db.configAllowTransaction(false);
            db.createTableIfNotExist(AppLog.class);
        }catch (Exception e){
            return false;
        }
        try {
            JustSP sp = JustSP.get();
            String time = sp.getString("applog");
            if(StringUtil.isEmpty(time)){
                // On the first run this only records now as the start of the retention window.
                sp.putString("applog",System.currentTimeMillis()+"");
            }else{
                Long tt = Long.parseLong(time);
                // 72*3600000 is 259,200,000 ms, which is 72 hours and fits in an int. Example: a
                // saved time of 1,000,000 and a current time of 260,300,000 differ by 259,300,000,
                // which is over the limit, so the time is reset and every log row is deleted.
                if(System.currentTimeMillis()-tt > 72*3600000 || db.count(AppLog.class)> 3000){
                    sp.putString("applog",System.currentTimeMillis()+"");
                    db.deleteAll(AppLog.class);
                }
            }
        }catch (Exception e){
        }

        return true;
    }
    public DbUtils  getDb(){
        return db;
    }
    public boolean insertLog(AppLog alog){
        try {
            db.saveBindingId(alog);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    public boolean deleteLog(int id){
        try {
            db.deleteById(AppLog.class, id);
            return true;
        } catch (Exception e) {
           e.printStackTrace();
        }
        return false;
    }

    /**
     * Passing the last id already read gives the next page of at most pageSize rows above it, in
     * ascending id order.
     */
    public List<AppLog> findLog(int id, int pageSize) {
        try {
            return INSTANCE.getDb().findAll(Selector.from(AppLog.class).where("id", ">",id).orderBy("id",false).limit(pageSize));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
    /**
     * Filters by type as well and sorts id descending, so with limit the page holds the highest
     * matching ids above id.
     */
    public List<AppLog> findLogDesc(int id, int type,int pageSize) {
        try {
            return INSTANCE.getDb().findAll(Selector.from(AppLog.class).where("id", ">",id).and("type","=",type).orderBy("id",true).limit(pageSize));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Returns 0 when the count throws, the same as an empty result.
     */
    public long getCount(int id) {
        try {
            return INSTANCE.getDb().count(Selector.from(AppLog.class).where("id", ">",id));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    public long getCount(int id, int type) {
        try {
            return INSTANCE.getDb().count(Selector.from(AppLog.class).where("id", ">",id).and("type","=",type));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * Counts rows at or below id, the complement of getCount(id).
     */
    public long getDelCount(int id) {
        try {
            return INSTANCE.getDb().count(Selector.from(AppLog.class).where("id", "<=",id));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
