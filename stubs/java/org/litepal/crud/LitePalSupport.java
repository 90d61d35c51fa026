// Stand-in for LitePal's LitePalSupport (not served by the registries): the base class of models
// that save themselves to, and delete themselves from, their table in "litepal.db".
package org.litepal.crud;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalDatabase;

public class LitePalSupport {

    /** Row id; 0 while the model is not saved. */
    private long id;

    /** Inserts the model, or updates its row when saved before; false when the database refuses. */
    public boolean save() {
        try {
            SQLiteDatabase db = LitePalDatabase.tableFor(getClass());
            String table = LitePalDatabase.tableName(getClass());
            ContentValues values = LitePalDatabase.toValues(this);
            if (id > 0 && db.update(table, values, LitePalDatabase.ID_COLUMN + " = ?",
                    new String[]{String.valueOf(id)}) > 0) {
                return true;
            }
            long rowId = db.insert(table, null, values);
            if (rowId == -1) {
                return false;
            }
            id = rowId;
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /** Deletes the model's row; returns the number of rows deleted. */
    public int delete() {
        int rows = LitePalDatabase.tableFor(getClass()).delete(LitePalDatabase.tableName(getClass()),
                LitePalDatabase.ID_COLUMN + " = ?", new String[]{String.valueOf(id)});
        id = 0;
        return rows;
    }
}
