/*
 * Opens a SQLite database by name at schema version 1, and its empty onCreate and onUpgrade mean
 * this helper creates and migrates no tables itself. The static helpers act on whatever
 * SQLiteDatabase the caller passes in. tableExists instead works on a readable database that this
 * instance opens and caches in a field.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context, String name) {
        super(context, name, null, 1);
        this.context = context;
    }

    public static void execSql(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }

    public static long insertRow(SQLiteDatabase db, String tablename, ContentValues content) {
        // insertOrThrow throws SQLException on failure instead of returning -1, so a returned
        // value is always the new row ID.
        return db.insertOrThrow(tablename, null, content);
    }

    public static int deleteRowById(SQLiteDatabase db, String tablename, int id) {
        // Builds the clause by concatenating the int, so id 7 gives "id = 7"; returns how many
        // rows were removed, 0 when none matched.
        return db.delete(tablename, "id = " + id, null);
    }

    public final void onCreate(SQLiteDatabase db) {
    }

    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Reopens the cached database when it is null or closed, then asks sqlite_master for a table
     * of exactly that name. Returns true when at least one row matches, and closes the cursor
     * before returning.
     */
    public final boolean tableExists(String tableName) {
        boolean exists = false;
        if (database == null || !database.isOpen()) {
            database = getReadableDatabase();
        }
        if (!database.isReadOnly()) {
            database = getReadableDatabase();
        }
        Cursor cursor;
        if ((cursor = database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName})) != null) {
            if (cursor.getCount() > 0) {
                exists = true;
            }
            cursor.close();
        }
        return exists;
    }

    public final String databaseName = "payments";
    public final String databasePath = "/data/com.example.payments/databases/payments";
    private android.content.Context context;
    private android.database.sqlite.SQLiteDatabase database;
}
