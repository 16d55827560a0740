package dordelin.alldict.com.base.ui.activity;

import java.util.List;

import app.util.AppHelper;
import data.DictionaryManager;
import dordelin.alldict.com.base.R;
import model.Word;
import result.ResultItem;

/**
 * Runs on a worker thread for a word found in neither direction: looks for the nearest dictionary
 * word, the first suggestion for the word with its last letters dropped one by one, and shows its
 * results, or a not-found toast when there is none.
 */
class LookupTask implements Runnable {
    private final MainActivity activity;
    private final Word entry;

    LookupTask(MainActivity activity, Word entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public void run() {
        DictionaryManager dictionary = DictionaryManager.getInstance(activity);
        String name = entry.getName().trim();
        for (int length = name.length() - 1; length > 0; length--) {
            List<Word> suggestions = dictionary.findSuggestions(name.substring(0, length), entry.getLangId());
            if (!suggestions.isEmpty()) {
                // Only the first suggestion is tried; if it has no translations, the next shorter
                // prefix is tried.
                List<ResultItem> results = dictionary.findResults(suggestions.get(0));
                if (results != null) {
                    // This runs off the main thread, so views are reached through runOnUiThread.
                    activity.runOnUiThread(() -> activity.showResults(results));
                    return;
                }
            }
        }
        activity.runOnUiThread(() -> AppHelper.getInstance(activity)
                .showToast(activity.getString(R.string.word_not_found)));
    }
}
