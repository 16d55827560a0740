/*
 * Lists the whole search history and opens the search screen for a picked word.
 */
package dordelin.alldict.com.base.ui.activity;

import android.os.Bundle;

import java.util.List;

import data.DbHelper;
import model.DictEntry;
import model.SearchOptions;

/**
 * The searched words, newest first; a picked word opens the search screen.
 */
public class HistoryActivity extends ListScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DbHelper maps DATE_DOWN to _id descending, "" matches every name, and limit 0 adds no
        // LIMIT clause.
        List<DictEntry> entries = DbHelper.getInstance(this).search(
                new SearchOptions("", SearchOptions.SortOrder.DATE_DOWN, false, false), "", 0);
        showList(entries, (parent, view, position, id) -> openWord(entries.get(position)));
    }
}
