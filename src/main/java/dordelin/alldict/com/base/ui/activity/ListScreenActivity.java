package dordelin.alldict.com.base.ui.activity;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import dordelin.alldict.com.base.R;
import model.Word;

/**
 * A screen that shows one list of items, each row its item's text.
 */
abstract class ListScreenActivity extends AppCompatActivity {

    /**
     * Each row shows its item's toString(); the listener gets the position within items.
     */
    protected void showList(List<?> items, AdapterView.OnItemClickListener onPick) {
        setContentView(R.layout.activity_list);
        ListView listView = findViewById(R.id.list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(onPick);
    }

    /** Opens the search screen in single-word mode for the word. */
    protected void openWord(Word word) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("name", word.getName());
        intent.putExtra("langId", word.getLangId());
        startActivity(intent);
    }
}
