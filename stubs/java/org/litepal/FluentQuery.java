// Stand-in for LitePal's FluentQuery (not served by the registries): a query built by
// LitePal.where, run by find.
package org.litepal;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A WHERE clause with its bound values, run against a model's table. */
public class FluentQuery {

    private final String mWhere;
    private final String[] mArgs;

    FluentQuery(String[] conditions) {
        mWhere = conditions.length > 0 ? conditions[0] : null;
        mArgs = Arrays.copyOfRange(conditions, Math.min(1, conditions.length), conditions.length);
    }

    /** The matching rows in insertion order, as new models (an ArrayList). */
    public <T> List<T> find(Class<T> modelClass) {
        ArrayList<T> result = new ArrayList<>();
        try (Cursor cursor = LitePalDatabase.tableFor(modelClass).query(LitePalDatabase.tableName(modelClass),
                null, mWhere, mArgs, null, null, LitePalDatabase.ID_COLUMN)) {
            while (cursor.moveToNext()) {
                result.add(LitePalDatabase.fromCursor(cursor, modelClass));
            }
        }
        return result;
    }
}
