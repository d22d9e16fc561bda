// Stand-in for LitePal (org.litepal): the base of a model saved in its class's table (see org.litepal.Tables).
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.Tables;

public class LitePalSupport {
    /** The row id once saved or found, else 0. */
    public long baseObjId;

    /** Inserts the model, or updates its row when it is already saved; true when a row was written. */
    public boolean save() {
        if (baseObjId > 0) {
            return update(baseObjId) > 0;
        }
        String table = Tables.ensureTable(getClass());
        long id = Tables.database().insert(table, null, Tables.values(this));
        if (id == -1) {
            return false;
        }
        baseObjId = id;
        Tables.setId(this, id);
        return true;
    }

    /** Writes the model's fields into the row with this id; the number of rows changed. */
    public int update(long id) {
        String table = Tables.ensureTable(getClass());
        // Every column is written, nulls, zeros and false included, whereas LitePal's update
        // leaves out fields at their default values unless setToDefault names them.
        ContentValues values = Tables.values(this);
        return Tables.database().update(table, values, "id = ?", new String[]{String.valueOf(id)});
    }

    /** Deletes the model's row; the number of rows deleted (0 when it was never saved). */
    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        String table = Tables.ensureTable(getClass());
        int rows = Tables.database().delete(table, "id = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }
}
