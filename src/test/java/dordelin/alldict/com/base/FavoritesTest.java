/*
 * Tests the favourites and history screens end to end. A word searched on the main screen is added
 * to the default "Favourites" list and reached again through the list screens, and searches show
 * up in history newest first. Robolectric records started activities instead of launching them, so
 * pick clicks a row, checks which activity the recorded intent targets, and starts that activity
 * with the same intent.
 */
package dordelin.alldict.com.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

import java.util.Arrays;

import dordelin.alldict.com.base.ui.activity.AddFavActivity;
import dordelin.alldict.com.base.ui.activity.FavoriteActivity;
import dordelin.alldict.com.base.ui.activity.FavoriteViewActivity;
import dordelin.alldict.com.base.ui.activity.HistoryActivity;
import dordelin.alldict.com.base.ui.activity.MainActivity;

public class FavoritesTest extends AppTest {

    /** Picks a row of a list screen and starts the screen that it opens. */
    private static <T extends Activity> T pick(Activity activity, int position, Class<T> next) {
        ListView list = activity.findViewById(R.id.list);
        list.performItemClick(null, position, 0);
        // Takes a recorded start off the activity; it is null if the click started nothing, and
        // the next line would then throw.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return start(next, intent);
    }

    /**
     * The floating add button passes the searched word to the add screen as the "name" extra.
     * Clicking that screen's first row stores the word and finishes the add screen.
     */
    @Test
    public void addedWordAppearsInTheDefaultListAndOpensInSingleWordMode() {
        MainActivity main = startMain(1);
        search(main, "hund");
        main.findViewById(R.id.floatingActionButtonAdd).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals("hund", add.getStringExtra("name"));
        Activity addFav = start(AddFavActivity.class, add);
        ((ListView) addFav.findViewById(R.id.list)).performItemClick(null, 0, 0);
        assertTrue(addFav.isFinishing());

        Activity lists = start(FavoriteActivity.class, new Intent());
        // Only the default list exists, so it is the single row and is opened at position 0.
        assertEquals(Arrays.asList("Favourites"), listRows(lists));
        Activity words = pick(lists, 0, FavoriteViewActivity.class);
        assertEquals("Favourites", words.getTitle().toString());
        assertEquals(Arrays.asList("hund | كلب"), listRows(words));
        MainActivity single = pick(words, 0, MainActivity.class);
        // A translation row reads as the translation, two spaces, then the transliteration in
        // brackets.
        assertEquals(Arrays.asList("كلب  [kalb]"), rows(single));
        // A main screen opened from a saved word has its start drawer locked closed, and one back
        // press finishes it instead of stepping back.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                ((DrawerLayout) single.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));
        single.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(single.isFinishing());
    }

    @Test
    public void historyListsSearchesNewestFirstAndOpensOne() {
        MainActivity main = startMain(1);
        search(main, "hund");
        search(main, "katt");
        Activity history = start(HistoryActivity.class, new Intent());
        // History is newest first, so position 1 is the earlier "hund", which opens with its
        // translation.
        assertEquals(Arrays.asList("katt", "hund"), listRows(history));
        MainActivity single = pick(history, 1, MainActivity.class);
        assertEquals(Arrays.asList("كلب  [kalb]"), rows(single));
        // The home (up) item finishes the screen that history opened.
        shadowOf(single).clickMenuItem(android.R.id.home);
        assertTrue(single.isFinishing());
    }

    @Test
    public void toolbarAndDrawerOpenTheirScreens() {
        MainActivity main = startMain(1);
        NavigationView nav = main.findViewById(R.id.nav_view);
        shadowOf(main).clickMenuItem(R.id.drawer_favorite_view);
        assertEquals(FavoriteActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.drawer_history);
        assertEquals(HistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.drawer_favorite_view, 0);
        assertEquals(FavoriteActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.drawer_history, 0);
        assertEquals(HistoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.drawer_favorite_random, 0);
        assertOpensTheDefaultList(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void exercisesExtraOpensARandomFavouriteList() {
        // With the "exercises" extra, the main screen at once starts a list screen; with one list
        // present, it is the default list.
        MainActivity main = start(MainActivity.class, new Intent().putExtra("exercises", "true"));
        assertOpensTheDefaultList(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Checks that the intent targets the list screen, then starts it to confirm it shows the
     * "Favourites" title.
     */
    private static void assertOpensTheDefaultList(Intent intent) {
        assertEquals(FavoriteViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Favourites", start(FavoriteViewActivity.class, intent).getTitle().toString());
    }
}
