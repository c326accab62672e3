// Stand-in for xUtils 2 (com.lidroid.xutils, not served): the entity-to-table mapping DbUtils and Selector use.
// Not called by the app directly.
package com.lidroid.xutils.db.table;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TableUtils {
    private static final ConcurrentHashMap<Class<?>, TableUtils> CACHE = new ConcurrentHashMap<>();

    public final String tableName;
    /** The id field (annotated @Id, else named id or _id); null if the class has none. */
    public final Field idField;
    public final String idColumn;
    /** Non-id fields of a storable type, in declaration order, with their column names. */
    public final List<Field> columnFields = new ArrayList<>();
    public final List<String> columnNames = new ArrayList<>();

    private TableUtils(Class<?> entityType) {
        tableName = getTableName(entityType);
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            Field[] declared = c.getDeclaredFields();
            List<Field> level = new ArrayList<>();
            for (Field f : declared) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
                    continue;
                }
                // Fields of any other type are dropped here without error. xUtils 2 can also map
                // such a field when a column converter is registered for its type.
                if (!isStorable(f.getType())) {
                    continue;
                }
                f.setAccessible(true);
                level.add(f);
            }
            fields.addAll(0, level);
        }
        Field id = null;
        for (Field f : fields) {
            if (f.getAnnotation(Id.class) != null) {
                id = f;
                break;
            }
        }
        if (id == null) {
            for (Field f : fields) {
                if (f.getName().equals("id") || f.getName().equals("_id")) {
                    id = f;
                    break;
                }
            }
        }
        idField = id;
        idColumn = id == null ? null : columnName(id);
        for (Field f : fields) {
            if (f != id) {
                columnFields.add(f);
                columnNames.add(columnName(f));
            }
        }
    }

    public static TableUtils get(Class<?> entityType) {
        TableUtils info = CACHE.get(entityType);
        if (info == null) {
            info = new TableUtils(entityType);
            CACHE.put(entityType, info);
        }
        return info;
    }

    public static String getTableName(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        if (table == null || table.name().length() == 0) {
            return entityType.getName().replace('.', '_');
        }
        return table.name();
    }

    private static String columnName(Field f) {
        Id id = f.getAnnotation(Id.class);
        if (id != null && id.column().length() > 0) {
            return id.column();
        }
        Column column = f.getAnnotation(Column.class);
        if (column != null && column.column().length() > 0) {
            return column.column();
        }
        return f.getName();
    }

    /** The column types xUtils 2 stores: primitives and their boxes, String, byte[] and dates. */
    private static boolean isStorable(Class<?> type) {
        return type.isPrimitive() || type == String.class || type == Integer.class || type == Long.class
                || type == Short.class || type == Byte.class || type == Float.class || type == Double.class
                || type == Boolean.class || type == Character.class || type == byte[].class
                || Date.class.isAssignableFrom(type);
    }

    /** int/long ids are filled by SQLite. */
    public boolean isAutoIncrement() {
        if (idField == null) {
            return false;
        }
        Class<?> t = idField.getType();
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }

    public static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return "INTEGER";
    }
}
