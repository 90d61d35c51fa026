// Stand-in for LitePal (not served by the registries): the entry point of a small SQLite ORM that
// keeps LitePalSupport models in the database file "litepal.db".
package org.litepal;

import android.content.Context;

import androidx.annotation.NonNull;

/** Set-up and queries of the model database. */
public final class LitePal {

    private LitePal() {
    }

    /** Points the database at the given application; call once before any save or query. */
    public static void initialize(@NonNull Context context) {
        LitePalDatabase.initialize(context);
    }

    /**
     * Starts a query: {@code conditions[0]} is the WHERE clause with {@code ?} placeholders (for
     * example {@code "ys = ?"}) and the rest are the values bound to them, in order.
     */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }
}
