/*
 * Builds and queries the "dictionary" SQLite database, a singleton reached through getInstance. On
 * first open, onCreate reads the tab-separated asset line by line. It stores each word once per
 * name and language through wordId and links each pair in both directions, so finding a word's
 * translations takes one join from links to words. Lang 0 holds the Arabic side with its
 * transcriptions and lang 1 the Swedish side with empty ones. findEntry and findSuggestions trim
 * their input and lowercase it with the root locale before matching.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import model.Word;
import result.ResultItem;

/**
 * The Arabic-Swedish dictionary: an SQLite database built on first use from assets/dictionary.txt,
 * whose lines hold an Arabic word, its transcription and a Swedish word, linked both ways.
 */
public class DictionaryManager extends SQLiteOpenHelper {
    private static DictionaryManager sInstance;
    private final Context m_context;

    private DictionaryManager(Context context) {
        super(context, "dictionary", null, 1);
        m_context = context;
    }

    public static synchronized DictionaryManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DictionaryManager(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE (name, lang) turns a word repeated across lines into a single row, and wordId
        // depends on that to reuse the word's id.
        db.execSQL("CREATE TABLE words (_id INTEGER PRIMARY KEY, name TEXT, lang INTEGER, transcription TEXT, UNIQUE (name, lang))");
        db.execSQL("CREATE TABLE links (word_id INTEGER, translation_id INTEGER)");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                m_context.getAssets().open("dictionary.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Column 0 is the Arabic word, 1 its transcription and 2 the Swedish word; the
                // Swedish side is stored with an empty transcription.
                String[] parts = line.split("\t");
                long arabic = wordId(db, parts[0], 0, parts[1]);
                long swedish = wordId(db, parts[2], 1, "");
                // Linking both ways lets findResults serve either direction with the same word_id
                // query.
                link(db, arabic, swedish);
                link(db, swedish, arabic);
            }
        } catch (IOException e) {
            // An exception thrown out of onCreate keeps the helper from marking the database as
            // created, so the next open tries the build again.
            throw new IllegalStateException("dictionary.txt unreadable", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static long wordId(SQLiteDatabase db, String name, int langId, String transcription) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("lang", langId);
        values.put("transcription", transcription);
        // CONFLICT_IGNORE returns -1 when the name and language already exist; the first row's
        // transcription is kept and later ones are dropped.
        long id = db.insertWithOnConflict("words", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (id == -1) {
            // Fetches the id of the existing row that caused the conflict; that row is there,
            // because the conflict came from it.
            try (Cursor c = db.query("words", new String[]{"_id"}, "name = ? AND lang = ?",
                    new String[]{name, String.valueOf(langId)}, null, null, null)) {
                c.moveToFirst();
                id = c.getLong(0);
            }
        }
        return id;
    }

    private static void link(SQLiteDatabase db, long wordId, long translationId) {
        ContentValues values = new ContentValues();
        values.put("word_id", wordId);
        values.put("translation_id", translationId);
        db.insert("links", null, values);
    }

    /**
     * Reads the columns as id, name, lang and transcription, then closes the cursor, so every
     * caller must select those four columns in that order.
     */
    private static List<Word> readWords(Cursor c) {
        List<Word> words = new ArrayList<>();
        while (c.moveToNext()) {
            words.add(new Word(c.getLong(0), c.getString(1), c.getInt(2), c.getString(3)));
        }
        c.close();
        return words;
    }

    /**
     * The word of the given direction with this name; a missing word comes back with id -1.
     */
    public Word findEntry(String name, int langId) {
        List<Word> words = readWords(getReadableDatabase().rawQuery(
                "SELECT _id, name, lang, transcription FROM words WHERE name = ? AND lang = ?",
                new String[]{name.trim().toLowerCase(Locale.ROOT), String.valueOf(langId)}));
        // Example: "  Hund " with lang 1 is looked up as "hund"; when there is no match, the
        // returned Word keeps the untrimmed name and has id -1.
        return words.isEmpty() ? new Word(name, langId) : words.get(0);
    }

    /** Dictionary words of the given direction that start with the query. */
    public List<Word> findSuggestions(String query, int langId) {
        // For "hu" this returns up to 20 words of the given language that start with "hu", in
        // alphabetical order.
        return readWords(getReadableDatabase().rawQuery(
                "SELECT _id, name, lang, transcription FROM words WHERE name LIKE ? AND lang = ? ORDER BY name LIMIT 20",
                new String[]{query.trim().toLowerCase(Locale.ROOT) + "%", String.valueOf(langId)}));
    }

    /** The translations of the word, or null when it has none. */
    public List<ResultItem> findResults(Word entry) {
        // The entry's id is used as given: an unresolved word with id -1 matches no link and gets
        // null.
        List<Word> words = readWords(getReadableDatabase().rawQuery(
                "SELECT w._id, w.name, w.lang, w.transcription FROM links l JOIN words w ON w._id = l.translation_id"
                        + " WHERE l.word_id = ? ORDER BY w.name",
                new String[]{String.valueOf(entry.getId())}));
        if (words.isEmpty()) {
            return null;
        }
        List<ResultItem> results = new ArrayList<>();
        for (Word word : words) {
            // Each item keeps the looked-up entry, so a page of results can tell which word it
            // belongs to.
            results.add(new ResultItem(entry, word));
        }
        return results;
    }
}
