// Part of the LitePal stand-in (not served by the registries): the SQLite file and the mapping
// between model fields and table columns. Not an API of the real library.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The database "litepal.db": a table per model class (its simple name in lower case) with
 * {@code id INTEGER PRIMARY KEY AUTOINCREMENT} and a column per declared non-static field (int,
 * long, boolean, double or String), created the first time it is used.
 */
public final class LitePalDatabase {

    /** Name of the row id column. */
    public static final String ID_COLUMN = "id";

    private static Context sContext;
    private static SQLiteDatabase sDatabase;

    private LitePalDatabase() {
    }

    static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext();
        // A new application (as in each Robolectric test) gets its own database.
        if (app != sContext && sDatabase != null) {
            sDatabase.close();
            sDatabase = null;
        }
        sContext = app;
    }

    /** Opens the database and creates the model's table if needed. */
    public static synchronized SQLiteDatabase tableFor(Class<?> modelClass) {
        if (sDatabase == null) {
            sDatabase = sContext.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(modelClass))
                .append(" (" + ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columnFields(modelClass)) {
            sql.append(", ").append(field.getName())
                    .append(field.getType() == String.class ? " TEXT" : " NUMERIC");
        }
        sDatabase.execSQL(sql.append(')').toString());
        return sDatabase;
    }

    public static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.ROOT);
    }

    /** The model's field values keyed by column name (the id is not included). */
    public static ContentValues toValues(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columnFields(model.getClass())) {
                values.putObject(field.getName(), field.get(model));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** A new model, made with its no-argument constructor, holding the cursor's current row. */
    public static <T> T fromCursor(Cursor cursor, Class<T> modelClass) {
        try {
            T model = modelClass.getDeclaredConstructor().newInstance();
            for (Field field : columnFields(modelClass)) {
                int index = cursor.getColumnIndexOrThrow(field.getName());
                field.set(model, cursor.isNull(index) ? null : readValue(cursor, index, field.getType()));
            }
            Field id = LitePalSupport.class.getDeclaredField(ID_COLUMN);
            id.setAccessible(true);
            id.setLong(model, cursor.getLong(cursor.getColumnIndexOrThrow(ID_COLUMN)));
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object readValue(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        return cursor.getString(index);
    }

    private static List<Field> columnFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
