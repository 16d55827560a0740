/*
 * Rebuilds the word from the intent extras, lists every favourite list and, on a pick, stores the
 * word in that list with its translations joined into one string, then closes. The translations
 * are looked up only when a list is picked, through the dictionary links for the word's id.
 */
package dordelin.alldict.com.base.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;

import data.DbHelper;
import data.DictionaryManager;
import model.FavoriteEntry;
import model.Word;
import result.ResultItem;

/**
 * Adds the word given in the extras, with its translations, to the favourite list the user picks.
 */
public class AddFavActivity extends ListScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        Word word = new Word(extras.getLong("id"), extras.getString("name"), extras.getInt("langId"),
                extras.getString("transcription"));
        List<FavoriteEntry> lists = DbHelper.getInstance(this).getCategories(null);
        showList(lists, (parent, view, position, id) -> {
            List<ResultItem> results = DictionaryManager.getInstance(this).findResults(word);
            // TextUtils.join uses each ResultItem's toString, the translation's name: two
            // translations give "a, b", and none gives "".
            String translation = results == null ? "" : TextUtils.join(", ", results);
            DbHelper.getInstance(this).addFavorite(lists.get(position).getId(), word, translation);
            finish();
        });
    }
}
