// Stand-in for LitePal (org.litepal): a small ORM over SQLite, one table per model class, created on first use.
package org.litepal;

import android.content.Context;
import android.database.Cursor;

public class LitePal {

    public static void initialize(Context context) {
        // No litepal.xml is read, unlike LitePal, which takes the database name, version and
        // mapped classes from it; Tables fixes the name and version instead.
        Tables.initialize(context);
    }

    public static int count(Class<?> modelClass) {
        String table = Tables.ensureTable(modelClass);
        try (Cursor cursor = Tables.database().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    public static FluentQuery limit(int value) {
        return new FluentQuery().limit(value);
    }
}
