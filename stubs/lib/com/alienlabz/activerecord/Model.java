// Stand-in for the AlienDroid ORM (not served by any registry): active-record base class over the DBOpenHelper database.
package com.alienlabz.activerecord;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alienlabz.annotation.Transient;
import com.alienlabz.util.Beans;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Table = class simple name, key = column _id, columns = the non-static, non-@Transient public
 * fields (Integer/int, Long/long, Double/double, String, Date as milliseconds).
 */
public class Model {

    public Integer _id;

    /**
     * Inserts the row when _id is null (and sets _id to the new row id); otherwise updates the
     * row with that _id.
     */
    public void save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass()).values()) {
                if (!field.getName().equals("_id")) {
                    put(values, field.getName(), field.get(this));
                }
            }
            Field id = getClass().getField("_id");
            Integer current = (Integer) id.get(this);
            if (current == null) {
                id.set(this, (int) database().insertOrThrow(table(getClass()), null, values));
            } else {
                database().update(table(getClass()), values, "_id = ?", new String[]{current.toString()});
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void delete() {
        try {
            Object id = getClass().getField("_id").get(this);
            database().delete(table(getClass()), "_id = ?", new String[]{String.valueOf(id)});
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the query and maps each result column onto the public non-static field of the same
     * name (transient ones too); columns with no such field are ignored.
     */
    public static <T> List<T> createSQLQuery(Class<T> type, String sql, String... args) {
        List<T> result = new ArrayList<>();
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                fields.add(field);
            }
        }
        try (Cursor cursor = database().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                T item = type.getConstructor().newInstance();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // A redeclared _id (as Cnae's) hides Model's: every field of the name is set.
                    for (Field field : fields) {
                        if (field.getName().equals(cursor.getColumnName(i))) {
                            read(cursor, i, field, item);
                        }
                    }
                }
                result.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    public static <T> List<T> where(Class<T> type, String whereClause) {
        return createSQLQuery(type, "SELECT * FROM " + table(type) + " WHERE " + whereClause);
    }

    public static void executeSQL(String sql, Object... args) {
        if (args.length == 0) {
            database().execSQL(sql);
        } else {
            database().execSQL(sql, args);
        }
    }

    private static SQLiteDatabase database() {
        return Beans.getBean(DBOpenHelper.class).getWritableDatabase();
    }

    private static String table(Class<?> type) {
        return type.getSimpleName();
    }

    private static Map<String, Field> columns(Class<?> type) {
        Map<String, Field> columns = new LinkedHashMap<>();
        for (Field field : type.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isAnnotationPresent(Transient.class)
                    && !columns.containsKey(field.getName())) {
                columns.put(field.getName(), field);
            }
        }
        return columns;
    }

    private static void put(ContentValues values, String name, Object value) {
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof Integer) {
            values.put(name, (Integer) value);
        } else if (value instanceof Long) {
            values.put(name, (Long) value);
        } else if (value instanceof Double) {
            values.put(name, (Double) value);
        } else if (value instanceof Date) {
            values.put(name, ((Date) value).getTime());
        } else {
            values.put(name, value.toString());
        }
    }

    private static void read(Cursor cursor, int i, Field field, Object item) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (cursor.isNull(i)) {
            if (!type.isPrimitive()) {
                field.set(item, null);
            }
            return;
        }
        if (type == String.class) {
            field.set(item, cursor.getString(i));
            return;
        }
        // Numbers stored as text are parsed; text that is no number reads as 0.
        boolean text = cursor.getType(i) == Cursor.FIELD_TYPE_STRING;
        double parsed = 0;
        if (text) {
            try {
                parsed = Double.parseDouble(cursor.getString(i).trim());
            } catch (NumberFormatException e) {
                parsed = 0;
            }
        }
        if (type == Double.class || type == double.class) {
            field.set(item, text ? parsed : cursor.getDouble(i));
        } else if (type == Integer.class || type == int.class) {
            field.set(item, text ? (int) parsed : cursor.getInt(i));
        } else if (type == Long.class || type == long.class) {
            field.set(item, text ? (long) parsed : cursor.getLong(i));
        } else if (type == Date.class) {
            field.set(item, new Date(text ? (long) parsed : cursor.getLong(i)));
        }
    }
}
