package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local SQLite store: the move counts and moves of the turn-notification service, the
 * cached word meanings and the rack order per game. Every call opens the database again if it was
 * closed.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "mirenor.db";
    private static final int DATABASE_VERSION = 1;
    /** The last opened database; callers test isOpen() before writing. */
    public static SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        open();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE move_count_info (id INTEGER PRIMARY KEY, lastcount INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE move_info (gameid TEXT, move TEXT)");
        db.execSQL("CREATE TABLE last_moved_dictionary (word TEXT, meaning TEXT, timestamp INTEGER)");
        db.execSQL("CREATE TABLE rack_tiles_info (gameid TEXT, action_site TEXT, rack_tiles TEXT)");
        // The notification service reads and updates the running total in row 1.
        ContentValues values = new ContentValues();
        values.put("id", 1);
        values.put("lastcount", 0);
        db.insert("move_count_info", null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS move_count_info");
        db.execSQL("DROP TABLE IF EXISTS move_info");
        db.execSQL("DROP TABLE IF EXISTS last_moved_dictionary");
        db.execSQL("DROP TABLE IF EXISTS rack_tiles_info");
        onCreate(db);
    }

    public void open() {
        database = getWritableDatabase();
    }

    public Cursor executeQuery(String sql) {
        return getWritableDatabase().rawQuery(sql, null);
    }

    public void executeSql(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    public long insertRecord(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }

    public int updateRecord(String table, ContentValues values, String whereClause) {
        return getWritableDatabase().update(table, values, whereClause, null);
    }

    /**
     * An empty where clause deletes every row.
     */
    public int deleteRecords(String table, String whereClause) {
        return getWritableDatabase().delete(table, whereClause, null);
    }

    public void closeDatabase() {
        close();
    }
}
