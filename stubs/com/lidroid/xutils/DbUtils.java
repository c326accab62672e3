// Stand-in for xUtils 2 (com.lidroid.xutils, not served): only the members this app calls.
// Does real SQLite work through android.database.sqlite: one table per entity class (@Table/@Column/@Id, else the
// class and field names), values always bound as parameters. One DbUtils per database name, as in xUtils 2.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DbUtils {
    private static final HashMap<String, DbUtils> daoMap = new HashMap<>();

    private final SQLiteDatabase database;
    private DaoConfig daoConfig;
    private boolean allowTransaction = false;

    private DbUtils(DaoConfig config) {
        this.daoConfig = config;
        this.database = config.getContext().openOrCreateDatabase(config.getDbName(), Context.MODE_PRIVATE, null);
    }

    private static synchronized DbUtils getInstance(DaoConfig daoConfig) {
        DbUtils dao = daoMap.get(daoConfig.getDbName());
        if (dao == null) {
            dao = new DbUtils(daoConfig);
            daoMap.put(daoConfig.getDbName(), dao);
        } else {
            dao.daoConfig = daoConfig;
        }
        SQLiteDatabase database = dao.database;
        int oldVersion = database.getVersion();
        int newVersion = daoConfig.getDbVersion();
        if (oldVersion != newVersion) {
            if (oldVersion != 0) {
                DbUpgradeListener upgradeListener = daoConfig.getDbUpgradeListener();
                if (upgradeListener != null) {
                    upgradeListener.onUpgrade(dao, oldVersion, newVersion);
                } else {
                    try {
                        dao.dropDb();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
            database.setVersion(newVersion);
        }
        return dao;
    }

    /** The default database "xUtils.db", version 1. */
    public static DbUtils create(Context context) {
        return getInstance(new DaoConfig(context));
    }

    public static DbUtils create(DaoConfig daoConfig) {
        return getInstance(daoConfig);
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    // ------------------------------------------------------------------ tables

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        if (tableIsExist(entityType)) {
            return;
        }
        TableUtils table = TableUtils.get(entityType);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table.tableName).append("\" ( ");
        boolean first = true;
        if (table.idField != null) {
            sql.append('"').append(table.idColumn).append("\" ");
            sql.append(table.isAutoIncrement() ? "INTEGER PRIMARY KEY AUTOINCREMENT"
                    : TableUtils.sqlType(table.idField.getType()) + " PRIMARY KEY");
            first = false;
        }
        for (int i = 0; i < table.columnFields.size(); i++) {
            if (!first) {
                sql.append(", ");
            }
            first = false;
            sql.append('"').append(table.columnNames.get(i)).append("\" ")
                    .append(TableUtils.sqlType(table.columnFields.get(i).getType()));
        }
        sql.append(" )");
        execNonQuery(sql.toString());
    }

    /**
     * This queries sqlite_master on every call, so each find, count and delete here first runs one
     * extra query; xUtils remembers a table it has already found and skips the query after that.
     */
    public boolean tableIsExist(Class<?> entityType) throws DbException {
        Cursor cursor = execQuery(new SqlInfo(
                "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?", TableUtils.getTableName(entityType)));
        try {
            return cursor.moveToNext() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private void dropDb() throws DbException {
        Cursor cursor = execQuery("SELECT name FROM sqlite_master WHERE type='table' AND name<>'sqlite_sequence'");
        List<String> names = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for (String name : names) {
            execNonQuery("DROP TABLE \"" + name + "\"");
        }
    }

    // ------------------------------------------------------------------ save

    /** Inserts the entity; an int/long id gets the new row id. */
    public boolean saveBindingId(Object entity) throws DbException {
        boolean result;
        try {
            beginTransaction();
            createTableIfNotExist(entity.getClass());
            result = saveBindingIdWithoutTransaction(entity);
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
        return result;
    }

    public void saveAll(List<?> entities) throws DbException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        try {
            beginTransaction();
            createTableIfNotExist(entities.get(0).getClass());
            for (Object entity : entities) {
                insert(entity);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    private boolean saveBindingIdWithoutTransaction(Object entity) throws DbException {
        TableUtils table = TableUtils.get(entity.getClass());
        long id = insert(entity);
        if (id == -1) {
            return false;
        }
        if (table.isAutoIncrement()) {
            try {
                Class<?> t = table.idField.getType();
                if (t == int.class || t == Integer.class) {
                    table.idField.set(entity, (int) id);
                } else {
                    table.idField.set(entity, id);
                }
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }
        return true;
    }

    private long insert(Object entity) throws DbException {
        TableUtils table = TableUtils.get(entity.getClass());
        List<String> names = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        try {
            if (table.idField != null && !table.isAutoIncrement()) {
                names.add(table.idColumn);
                values.add(table.idField.get(entity));
            }
            for (int i = 0; i < table.columnFields.size(); i++) {
                names.add(table.columnNames.get(i));
                values.add(table.columnFields.get(i).get(entity));
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
        StringBuilder sql = new StringBuilder("INSERT INTO \"").append(table.tableName).append("\" (");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) {
                sql.append(',');
                marks.append(',');
            }
            sql.append('"').append(names.get(i)).append('"');
            marks.append('?');
        }
        sql.append(") VALUES (").append(marks).append(')');
        if (names.isEmpty()) {
            sql.setLength(0);
            sql.append("INSERT INTO \"").append(table.tableName).append("\" DEFAULT VALUES");
        }
        SqlInfo sqlInfo = new SqlInfo(sql.toString(), values.toArray());
        try {
            SQLiteStatement statement = database.compileStatement(sqlInfo.getSql());
            try {
                bindArgs(statement, sqlInfo.getBindArgs());
                return statement.executeInsert();
            } finally {
                statement.close();
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    // ------------------------------------------------------------------ find / count

    /** All rows of the entity's table; null when the table does not exist yet. */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    /** The selected rows; null when the table does not exist yet. */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) {
            return null;
        }
        List<T> result = new ArrayList<>();
        Cursor cursor = execQuery(selector.toSqlInfo());
        try {
            while (cursor.moveToNext()) {
                result.add((T) readEntity(selector.getEntityType(), cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /** The first selected row, or null. */
    @SuppressWarnings("unchecked")
    public <T> T findFirst(Selector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) {
            return null;
        }
        Cursor cursor = execQuery(selector.limit(1).toSqlInfo());
        try {
            if (cursor.moveToNext()) {
                return (T) readEntity(selector.getEntityType(), cursor);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    public long count(Selector selector) throws DbException {
        if (!tableIsExist(selector.getEntityType())) {
            return 0;
        }
        Cursor cursor = execQuery(selector.toCountSqlInfo());
        try {
            return cursor.moveToNext() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public long count(Class<?> entityType) throws DbException {
        return count(Selector.from(entityType));
    }

    private Object readEntity(Class<?> entityType, Cursor cursor) throws DbException {
        TableUtils table = TableUtils.get(entityType);
        try {
            Constructor<?> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            if (table.idField != null) {
                readField(entity, table.idField, cursor, cursor.getColumnIndex(table.idColumn));
            }
            for (int i = 0; i < table.columnFields.size(); i++) {
                readField(entity, table.columnFields.get(i), cursor, cursor.getColumnIndex(table.columnNames.get(i)));
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        }
    }

    private static void readField(Object entity, Field field, Cursor cursor, int index) throws IllegalAccessException {
        if (index < 0 || cursor.isNull(index)) {
            return;
        }
        Class<?> t = field.getType();
        Object value;
        if (t == String.class) {
            value = cursor.getString(index);
        } else if (t == int.class || t == Integer.class) {
            value = cursor.getInt(index);
        } else if (t == long.class || t == Long.class) {
            value = cursor.getLong(index);
        } else if (t == short.class || t == Short.class) {
            value = cursor.getShort(index);
        } else if (t == byte.class || t == Byte.class) {
            value = (byte) cursor.getInt(index);
        } else if (t == boolean.class || t == Boolean.class) {
            value = cursor.getInt(index) == 1;
        } else if (t == double.class || t == Double.class) {
            value = cursor.getDouble(index);
        } else if (t == float.class || t == Float.class) {
            value = cursor.getFloat(index);
        } else if (t == char.class || t == Character.class) {
            value = (char) cursor.getInt(index);
        } else if (t == byte[].class) {
            value = cursor.getBlob(index);
        } else if (t == java.sql.Date.class) {
            value = new java.sql.Date(cursor.getLong(index));
        } else if (Date.class.isAssignableFrom(t)) {
            value = new Date(cursor.getLong(index));
        } else {
            return;
        }
        field.set(entity, value);
    }

    // ------------------------------------------------------------------ delete

    public void deleteAll(Class<?> entityType) throws DbException {
        if (!tableIsExist(entityType)) {
            return;
        }
        execNonQuery("DELETE FROM \"" + TableUtils.getTableName(entityType) + "\"");
    }

    /**
     * A null idValue is bound as NULL, and because col=NULL is never true in SQL, nothing is
     * deleted; xUtils throws a DbException for a null id instead.
     */
    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        if (!tableIsExist(entityType)) {
            return;
        }
        TableUtils table = TableUtils.get(entityType);
        if (table.idField == null) {
            throw new DbException("no id column in " + table.tableName);
        }
        execNonQuery(new SqlInfo("DELETE FROM \"" + table.tableName + "\" WHERE \"" + table.idColumn + "\"=?", idValue));
    }

    // ------------------------------------------------------------------ raw SQL

    public void execNonQuery(SqlInfo sqlInfo) throws DbException {
        try {
            Object[] args = sqlInfo.getBindArgs();
            if (args.length > 0) {
                database.execSQL(sqlInfo.getSql(), args);
            } else {
                database.execSQL(sqlInfo.getSql());
            }
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
        try {
            return database.rawQuery(sqlInfo.getSql(), sqlInfo.getBindArgsAsStrArray());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public Cursor execQuery(String sql) throws DbException {
        try {
            return database.rawQuery(sql, null);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    private static void bindArgs(SQLiteProgram program, Object[] args) {
        for (int i = 0; i < args.length; i++) {
            Object value = args[i];
            int index = i + 1;
            if (value == null) {
                program.bindNull(index);
            } else if (value instanceof byte[]) {
                program.bindBlob(index, (byte[]) value);
            } else if (value instanceof Double || value instanceof Float) {
                program.bindDouble(index, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                program.bindLong(index, ((Number) value).longValue());
            } else {
                program.bindString(index, value.toString());
            }
        }
    }

    // ------------------------------------------------------------------ transactions

    private void beginTransaction() {
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    private void setTransactionSuccessful() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    private void endTransaction() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }

    // ------------------------------------------------------------------ config

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Context getContext() {
            return context;
        }

        public String getDbName() {
            return dbName;
        }

        public void setDbName(String dbName) {
            if (dbName != null && dbName.length() > 0) {
                this.dbName = dbName;
            }
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public DbUpgradeListener getDbUpgradeListener() {
            return dbUpgradeListener;
        }

        public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
        }
    }

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }
}
