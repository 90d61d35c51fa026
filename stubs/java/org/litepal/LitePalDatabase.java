// Part of the LitePal stand-in (not served by the registries): the SQLite file and the mapping
// between model fields and table columns. Not an API of the real library.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Opens "litepal.db" and maps models to tables: one table per class (its simple name in lower
 * case), one column per declared non-static, non-transient field of a supported type, plus
 * {@code id INTEGER PRIMARY KEY AUTOINCREMENT}. Tables are created the first time they are used.
 */
public final class LitePalDatabase extends SQLiteOpenHelper {

    /** Name of the row id column. */
    public static final String ID_COLUMN = "id";

    private static final String DATABASE_NAME = "litepal.db";
    private static final int DATABASE_VERSION = 1;

    private static LitePalDatabase sInstance;
    private static Context sContext;

    private final Set<String> mCreatedTables = new HashSet<>();

    private LitePalDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        if (sContext == app) {
            return;
        }
        // A new application (as in each Robolectric test) gets its own database.
        if (sInstance != null) {
            sInstance.close();
            sInstance = null;
        }
        sContext = app;
    }

    /** Opens the database and creates the model's table if needed. */
    public static SQLiteDatabase tableFor(@NonNull Class<?> modelClass) {
        LitePalDatabase helper = instance();
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = tableName(modelClass);
        synchronized (helper.mCreatedTables) {
            if (!helper.mCreatedTables.contains(table)) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                        .append(quote(table)).append(" (").append(quote(ID_COLUMN))
                        .append(" INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field field : columnFields(modelClass)) {
                    sql.append(", ").append(quote(field.getName())).append(' ')
                            .append(columnType(field.getType()));
                }
                db.execSQL(sql.append(')').toString());
                helper.mCreatedTables.add(table);
            }
        }
        return db;
    }

    /** The table of a model class: its simple name in lower case. */
    public static String tableName(@NonNull Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.ROOT);
    }

    /** The model's field values keyed by column name (the id is not included). */
    public static ContentValues toValues(@NonNull Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columnFields(model.getClass())) {
                Object value = field.get(model);
                String column = field.getName();
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Integer || value instanceof Short) {
                    values.put(column, ((Number) value).intValue());
                } else if (value instanceof Long) {
                    values.put(column, (Long) value);
                } else if (value instanceof Float || value instanceof Double) {
                    values.put(column, ((Number) value).doubleValue());
                } else {
                    values.put(column, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot read the fields of " + model.getClass(), e);
        }
        return values;
    }

    /** A new model built with its no-argument constructor from the cursor's current row. */
    public static <T> T fromCursor(@NonNull Cursor cursor, @NonNull Class<T> modelClass) {
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            for (Field field : columnFields(modelClass)) {
                int index = cursor.getColumnIndex(field.getName());
                if (index < 0) {
                    continue;
                }
                Class<?> type = field.getType();
                if (cursor.isNull(index)) {
                    if (!type.isPrimitive()) {
                        field.set(model, null);
                    }
                    continue;
                }
                field.set(model, readValue(cursor, index, type));
            }
            int idIndex = cursor.getColumnIndex(ID_COLUMN);
            if (model instanceof LitePalSupport && idIndex >= 0) {
                Field idField = LitePalSupport.class.getDeclaredField(ID_COLUMN);
                idField.setAccessible(true);
                idField.setLong(model, cursor.getLong(idIndex));
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build " + modelClass
                    + " (it needs a no-argument constructor)", e);
        }
    }

    private static Object readValue(Cursor cursor, int index, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        return cursor.getString(index);
    }

    /**
     * The fields stored as columns: the declared non-static, non-transient fields of a supported
     * type, from the model class up to (not including) LitePalSupport. A field named "id" is
     * left out, as the row id column holds that.
     */
    private static List<Field> columnFields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class;
                c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || field.isSynthetic() || columnType(field.getType()) == null
                        || ID_COLUMN.equalsIgnoreCase(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /** The SQLite type of a field type, or null when the type is not stored. */
    private static String columnType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class
                || type == Boolean.class) {
            return "INTEGER";
        } else if (type == float.class || type == Float.class || type == double.class
                || type == Double.class) {
            return "REAL";
        } else if (type == String.class) {
            return "TEXT";
        }
        return null;
    }

    private static String quote(String identifier) {
        return '"' + identifier + '"';
    }

    private static synchronized LitePalDatabase instance() {
        if (sContext == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        if (sInstance == null) {
            sInstance = new LitePalDatabase(sContext);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created on first use, from the model classes.
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only one schema version exists.
    }
}
