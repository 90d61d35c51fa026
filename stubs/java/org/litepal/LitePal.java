// Stand-in for LitePal (not served by the registries): the entry point of a small SQLite ORM that
// keeps LitePalSupport models in the database file "litepal.db".
package org.litepal;

import android.content.Context;

public final class LitePal {

    private LitePal() {
    }

    /** Points the database at the application; call it before any save or query. */
    public static void initialize(Context context) {
        LitePalDatabase.initialize(context);
    }

    /** {@code conditions[0]} is the WHERE clause with {@code ?} placeholders, the rest their values. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }
}
