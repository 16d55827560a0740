package adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

import model.Word;

/**
 * The input's drop-down: dictionary suggestions, or recent searches drawn as plain list rows.
 */
public class SuggestionAdapter extends ArrayAdapter<Word> {

    /**
     * History rows use the plain list row; dictionary suggestions use the one-line drop-down row.
     */
    public SuggestionAdapter(Context context, List<Word> items, boolean history) {
        super(context, history ? android.R.layout.simple_list_item_1 : android.R.layout.simple_dropdown_item_1line, items);
    }
}
