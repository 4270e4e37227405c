package co.s12e.one.local_search;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local search database behind LocalSearchContentProvider, the one LocalSearchManager.init
 * named (before that, "local_search.db"): one table, SEARCH_DATA, a row per searchable item (type
 * "contact", "content" or "message", its id, its words and its time).
 */
public class SearchDbHelper extends SQLiteOpenHelper {
    public SearchDbHelper(Context context) {
        super(context, LocalSearchManager.get(context) != null ? LocalSearchManager.get(context).getDbName() : "local_search.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE SEARCH_DATA (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL,"
                + " item_id TEXT NOT NULL, text TEXT, time INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS SEARCH_DATA");
        onCreate(db);
    }
}
