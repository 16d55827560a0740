/*
 * Rebuilds the picked FavoriteEntry from the extras FavoriteActivity sets, titles the screen with
 * the list's name and lists all of its words sorted by name.
 */
package dordelin.alldict.com.base.ui.activity;

import android.os.Bundle;

import java.util.List;

import data.DbHelper;
import model.DictEntry;
import model.FavoriteEntry;
import model.SearchOptions;

/**
 * The words of one favourite list, as "word | translation"; a picked word opens the search screen.
 */
public class FavoriteViewActivity extends ListScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        FavoriteEntry list = new FavoriteEntry(extras.getLong("id"), extras.getString("name"),
                extras.getString("image"), extras.getInt("color"));
        setTitle(list.getName());
        // The empty query matches every name in the list, NAME_UP orders by name, and getEntries
        // never reads the second options object.
        List<DictEntry> entries = DbHelper.getInstance(this).getEntries(list, "",
                new SearchOptions("", SearchOptions.SortOrder.NAME_UP, false, true),
                new SearchOptions("", SearchOptions.SortOrder.ALL, false, false));
        // Rows use DictEntry.toString, which gives the name alone when the translation is empty.
        showList(entries, (parent, view, position, id) -> openWord(entries.get(position)));
    }
}
