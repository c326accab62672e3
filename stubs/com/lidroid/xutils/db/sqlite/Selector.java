// Stand-in for xUtils 2 (com.lidroid.xutils, not served): only the members this app calls.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * SELECT builder: Selector.from(Entity.class).where("id", ">", 5).and("type", "=", 1).orderBy("id", true).limit(50).
 * Values go into bind parameters.
 */
public class Selector {
    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> whereArgs = new ArrayList<>();
    private String orderBy;
    private int limit = 0;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        where.setLength(0);
        whereArgs.clear();
        appendCondition(null, columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        appendCondition("AND", columnName, op, value);
        return this;
    }

    private void appendCondition(String conj, String columnName, String op, Object value) {
        if (where.length() > 0 && conj != null) {
            where.append(' ').append(conj).append(' ');
        }
        where.append('"').append(columnName).append("\" ").append(op).append(" ?");
        // The stub passes each value as a bind parameter, in the order the conditions were added.
        // xUtils 2 writes the values into the SQL text as literals instead, so the same query
        // gives a different SQL string.
        whereArgs.add(value);
    }

    /** desc true sorts descending. */
    public Selector orderBy(String columnName, boolean desc) {
        orderBy = "\"" + columnName + "\"" + (desc ? " DESC" : " ASC");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** SELECT * with this selector's conditions, order and limit. */
    public SqlInfo toSqlInfo() {
        return build("*", true);
    }

    /** SELECT COUNT(*) with this selector's conditions. */
    public SqlInfo toCountSqlInfo() {
        return build("COUNT(*)", false);
    }

    private SqlInfo build(String columns, boolean withOrderAndLimit) {
        StringBuilder sql = new StringBuilder("SELECT ").append(columns).append(" FROM \"")
                .append(TableUtils.getTableName(entityType)).append('"');
        if (where.length() > 0) {
            sql.append(" WHERE ").append(where);
        }
        if (withOrderAndLimit) {
            if (orderBy != null) {
                sql.append(" ORDER BY ").append(orderBy);
            }
            if (limit > 0) {
                sql.append(" LIMIT ").append(limit);
            }
        }
        return new SqlInfo(sql.toString(), whereArgs.toArray());
    }
}
