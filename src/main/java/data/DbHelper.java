/*
 * Opens the "user_data" SQLite database as a process-wide singleton with three tables: history,
 * favourite lists, and list words that point to their list by list_id. History rows and list words
 * share the same entry columns, so entryValues builds rows for both and readEntries turns query
 * results back into DictEntry objects. Reads order either by name or newest first by _id, and name
 * searches are prefix matches with LIKE and the query plus %.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import app.util.ColorUtil;
import dordelin.alldict.com.base.R;
import model.DictEntry;
import model.FavoriteEntry;
import model.SearchOptions;
import model.Word;

/**
 * The user's own data, the "user_data" database: the search history, the favourite lists (one
 * default list made with the database) and the words of each list.
 */
public class DbHelper extends SQLiteOpenHelper {
    /**
     * The order matters: readEntries reads these columns by index 0 to 4 straight into the
     * DictEntry constructor.
     */
    private static final String[] ENTRY_COLUMNS = {"_id", "name", "lang", "transcription", "translation"};
    private static DbHelper sInstance;
    /**
     * The application context from getInstance, used in onCreate for the default list's name and
     * colour.
     */
    private final Context m_context;

    private DbHelper(Context context) {
        super(context, "user_data", null, 1);
        m_context = context;
    }

    public static synchronized DbHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DbHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY, name TEXT, lang INTEGER, transcription TEXT, translation TEXT)");
        db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, name TEXT, image TEXT, color INTEGER)");
        db.execSQL("CREATE TABLE favorite_words (_id INTEGER PRIMARY KEY, list_id INTEGER, name TEXT, lang INTEGER, transcription TEXT, translation TEXT)");
        // Seeds the default favourite list when the database file is first created, so
        // getRandomFavorite has a row to return on a new database.
        ContentValues values = new ContentValues();
        values.put("name", m_context.getString(R.string.default_list));
        values.put("image", "");
        values.put("color", ColorUtil.getColor(m_context, R.color.colorPrimary));
        db.insert("favorites", null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Calls close on the helper; the next getReadableDatabase or getWritableDatabase call opens
     * the file again.
     */
    public void closeDatabase() {
        close();
    }

    public void reopenDatabase() {
        // Opening here makes the database ready at once and runs onCreate if the file is new.
        getWritableDatabase();
    }

    /**
     * The translation is passed on its own because Word has none; history rows store "".
     */
    private static ContentValues entryValues(Word word, String translation) {
        ContentValues values = new ContentValues();
        values.put("name", word.getName());
        values.put("lang", word.getLangId());
        values.put("transcription", word.getTranscription());
        values.put("translation", translation);
        return values;
    }

    /** Puts the word on top of the history, once. */
    public void addHistory(Word word) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting earlier rows with the same name and language before inserting gives the word an
        // _id above all remaining rows, and newest-first reads sort by that _id.
        db.delete("history", "name = ? AND lang = ?", new String[]{word.getName(), String.valueOf(word.getLangId())});
        db.insert("history", null, entryValues(word, ""));
    }

    public void addFavorite(long listId, Word word, String translation) {
        ContentValues values = entryValues(word, translation);
        values.put("list_id", listId);
        // No row is checked before the insert, so the same word can be added to a list more than
        // once.
        getWritableDatabase().insert("favorite_words", null, values);
    }

    private List<DictEntry> readEntries(String table, String selection, String[] args, SearchOptions options, String limit) {
        // Only NAME_UP sorts by name; DATE_DOWN and ALL both fall through to _id DESC, newest
        // first.
        String order = options.getOrder() == SearchOptions.SortOrder.NAME_UP ? "name" : "_id DESC";
        List<DictEntry> entries = new ArrayList<>();
        // try-with-resources closes the cursor even when reading a row throws.
        try (Cursor c = getReadableDatabase().query(table, ENTRY_COLUMNS, selection, args, null, null, order, limit)) {
            while (c.moveToNext()) {
                entries.add(new DictEntry(c.getLong(0), c.getString(1), c.getInt(2), c.getString(3), c.getString(4)));
            }
        }
        return entries;
    }

    /** History words starting with the query, ordered as the options say; a limit of 0 takes all. */
    public List<DictEntry> search(SearchOptions options, String query, int limit) {
        // Example: query "hu" with limit 20 selects names LIKE "hu%", at most 20 rows, while limit
        // 0 passes null and so no LIMIT clause; % or _ inside the query also act as wildcards.
        return readEntries("history", "name LIKE ?", new String[]{query + "%"}, options,
                limit > 0 ? String.valueOf(limit) : null);
    }

    /** The words of a favourite list starting with the query, ordered by sort. */
    public List<DictEntry> getEntries(FavoriteEntry list, String query, SearchOptions sort, SearchOptions filter) {
        // Only sort's order reaches the query, the filter argument is never read, and no limit
        // applies.
        return readEntries("favorite_words", "list_id = ? AND name LIKE ?",
                new String[]{String.valueOf(list.getId()), query + "%"}, sort, null);
    }

    private List<FavoriteEntry> readFavorites(String order, String limit) {
        List<FavoriteEntry> lists = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("favorites", new String[]{"_id", "name", "image", "color"},
                null, null, null, null, order, limit)) {
            while (c.moveToNext()) {
                lists.add(new FavoriteEntry(c.getLong(0), c.getString(1), c.getString(2), c.getInt(3)));
            }
        }
        return lists;
    }

    /** All favourite lists; the filter is not used by any caller and is ignored. */
    public List<FavoriteEntry> getCategories(String filter) {
        return readFavorites("_id", null);
    }

    /** A favourite list picked at random; the default list is always there. */
    public FavoriteEntry getRandomFavorite() {
        // ORDER BY RANDOM() with LIMIT 1 picks one row; get(0) throws if the table has no rows.
        return readFavorites("RANDOM()", "1").get(0);
    }
}
