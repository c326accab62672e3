/*
 * Opens the app's local SQLite database and builds its schema from the asset script
 * sql/table_async_create.sql; an upgrade drops asynclog and reruns that same script.
 */
package com.tortarel.JustErp.lib.logic.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tortarel.JustErp.lib.utils.StringUtil;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * Used when no version is passed; raising the version handed to the constructor triggers
     * onUpgrade.
     */
    private static Integer Version = 1;

    private Context mContext = null;

    public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {

        super(context, name, factory, version);

        mContext = context;
    }

    public MySQLiteOpenHelper(Context context, String name, int version) {
        this(context, name, null, version);
        mContext = context;
    }

    public MySQLiteOpenHelper(Context context, String name) {
        this(context, name, Version);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) { // 在创建数据库的时候回执行这个方法
        System.out.println("创建数据库和表");

        String sql = StringUtil.getAssetTxt(this.mContext, "sql/table_async_create.sql");

        // execSQL runs one statement, so the asset script must hold a single statement.
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("更新数据库版本为:" + newVersion);

        // A version upgrade drops the table and rebuilds it, so rows in asynclog are lost, not
        // migrated.
        String sql = "DROP TABLE IF EXISTS asynclog;";
        db.execSQL(sql);

        sql = StringUtil.getAssetTxt(this.mContext, "sql/table_async_create.sql");

        db.execSQL(sql);

    }
}
