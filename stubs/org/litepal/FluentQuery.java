// Stand-in for LitePal (org.litepal): a query built up by chained calls; the order clause is SQL given by the
// caller, the limit and offset go in as parameters.
package org.litepal;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Chains order, limit and offset into one SELECT; unlike LitePal's FluentQuery, this stub has no
 * where or select, so rows are never filtered.
 */
public class FluentQuery {
    private String orderBy;
    private Integer limit;
    private Integer offset;

    FluentQuery() {
    }

    public FluentQuery order(String column) {
        orderBy = column;
        return this;
    }

    public FluentQuery limit(int value) {
        limit = value;
        return this;
    }

    public FluentQuery offset(int value) {
        offset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(Tables.ensureTable(modelClass));
        List<String> args = new ArrayList<>();
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (limit != null || offset != null) {
            sql.append(" LIMIT ?");
            args.add(String.valueOf(limit != null ? limit : -1));
        }
        if (offset != null) {
            sql.append(" OFFSET ?");
            args.add(String.valueOf(offset));
        }
        List<T> models = new ArrayList<>();
        try (Cursor cursor = Tables.database().rawQuery(sql.toString(), args.toArray(new String[0]))) {
            while (cursor.moveToNext()) {
                models.add(Tables.read(cursor, modelClass));
            }
        }
        return models;
    }
}
