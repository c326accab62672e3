// Stand-in for xUtils 2 (com.lidroid.xutils, not served): only the members this app calls.
package com.lidroid.xutils.db.sqlite;

import java.util.Date;

/** An SQL statement with its values, which are passed as bind parameters ("?"). */
public class SqlInfo {
    private final String sql;
    private final Object[] bindArgs;

    public SqlInfo(String sql, Object... bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs == null ? new Object[0] : bindArgs;
    }

    public String getSql() {
        return sql;
    }

    /** Values as SQLite stores them: booleans as 1/0, dates as milliseconds. */
    public Object[] getBindArgs() {
        Object[] args = new Object[bindArgs.length];
        for (int i = 0; i < bindArgs.length; i++) {
            args[i] = toDbValue(bindArgs[i]);
        }
        return args;
    }

    public String[] getBindArgsAsStrArray() {
        Object[] args = getBindArgs();
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = args[i] == null ? null : args[i].toString();
        }
        return strings;
    }

    static Object toDbValue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Character) {
            return (int) (Character) value;
        }
        return value;
    }
}
