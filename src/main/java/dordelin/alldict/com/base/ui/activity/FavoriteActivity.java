/*
 * Lists every favourite list by name and opens FavoriteViewActivity for the one picked.
 */
package dordelin.alldict.com.base.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import data.DbHelper;
import model.FavoriteEntry;

/**
 * The favourite lists; a picked list opens its words.
 */
public class FavoriteActivity extends ListScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<FavoriteEntry> lists = DbHelper.getInstance(this).getCategories(null);
        showList(lists, (parent, view, position, id) -> {
            FavoriteEntry favorite = lists.get(position);
            Intent intent = new Intent(this, FavoriteViewActivity.class);
            // FavoriteViewActivity reads these four extras to rebuild the FavoriteEntry, so keys
            // and types must match on both sides: id long, image and name String, color int.
            intent.putExtra("id", favorite.getId());
            intent.putExtra("image", favorite.getImage());
            intent.putExtra("color", favorite.getColor());
            intent.putExtra("name", favorite.getName());
            startActivity(intent);
        });
    }
}
