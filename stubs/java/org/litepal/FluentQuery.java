// Stand-in for LitePal's FluentQuery (not served by the registries): a query built by
// LitePal.where, run by find.
package org.litepal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A WHERE clause with its bound values, run against a model's table. */
public class FluentQuery {

    private final String mWhere;
    private final String[] mArgs;

    FluentQuery(String[] conditions) {
        if (conditions == null || conditions.length == 0 || conditions[0] == null
                || conditions[0].trim().isEmpty()) {
            mWhere = null;
            mArgs = null;
        } else {
            mWhere = conditions[0];
            mArgs = Arrays.copyOfRange(conditions, 1, conditions.length);
        }
    }

    /**
     * Reads the rows of the model's table that match the clause, in insertion order, as new
     * model instances (an {@link ArrayList}, empty when nothing matches).
     */
    public <T> List<T> find(@NonNull Class<T> modelClass) {
        SQLiteDatabase db = LitePalDatabase.tableFor(modelClass);
        ArrayList<T> result = new ArrayList<>();
        try (Cursor cursor = db.query(LitePalDatabase.tableName(modelClass), null, mWhere, mArgs,
                null, null, LitePalDatabase.ID_COLUMN)) {
            while (cursor.moveToNext()) {
                result.add(LitePalDatabase.fromCursor(cursor, modelClass));
            }
        }
        return result;
    }
}
