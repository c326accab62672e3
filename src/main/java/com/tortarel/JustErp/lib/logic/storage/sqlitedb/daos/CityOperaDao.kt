/*
 * Wraps a SQLiteDatabase for the tbl_area table, deleting rows by an optional where clause and
 * inserting many rows in one transaction.
 */
package com.tortarel.JustErp.lib.logic.storage.sqlitedb.daos

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

class CityOperaDao(private val db: SQLiteDatabase) {

    val tableName = "tbl_area"!!

    fun delete(where: String = "", whereArgs: Array<String> = arrayOf()): Int {
        return this.db!!.delete(tableName, where, whereArgs)
    }

    /**
     * Each array binds four values. If any insert throws, setTransactionSuccessful is skipped and
     * endTransaction rolls back the whole batch.
     */
    @Throws(SQLException::class)
    fun insert4Transaction(data: List<Array<String>>) {
        try {
            this.db.beginTransaction()
            for (arrs in data) {
                this.db.execSQL("insert into $tableName values(?,?,?,?);", arrs)
            }
            this.db.setTransactionSuccessful()
        } finally {
            this.db.endTransaction()
        }
    }

}
