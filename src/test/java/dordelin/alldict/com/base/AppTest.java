/*
 * Base for the Robolectric screen tests. Before each test it clears the cached singleton instances
 * of the app's helper classes. It also offers helpers that seed default shared preferences, start
 * an activity through its lifecycle, run the main looper until a condition holds, and read what
 * the result list, list screens and search input show. Tests call setPref before start or
 * startMain, because start runs the activity's start-up code at once and the values must already
 * be in place.
 */
package dordelin.alldict.com.base;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.backup.BackupManager;
import app.util.AppHelper;
import app.util.AppSettings;
import data.DbHelper;
import data.DictionaryManager;
import dordelin.alldict.com.base.ui.activity.MainActivity;
import util.UserAccount;

/** Starts the app's screens under Robolectric with fresh singletons, and reads what they show. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * For each listed class, any static field whose declared type is exactly that class is treated
     * as its cached instance and set to null. Each test then builds new instances against
     * Robolectric's fresh application. A field typed as a supertype or interface is not matched.
     */
    @Before
    public void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{AppHelper.class, AppSettings.class, DbHelper.class,
                DictionaryManager.class, BackupManager.class, UserAccount.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    // setAccessible lets reflection read and write private fields; without it get
                    // and set throw IllegalAccessException on them.
                    field.setAccessible(true);
                    // A cached instance that is a SQLiteOpenHelper is closed before it is dropped,
                    // so its open database does not stay open into the next test.
                    if (field.get(null) instanceof SQLiteOpenHelper) {
                        ((SQLiteOpenHelper) field.get(null)).close();
                    }
                    field.set(null, null);
                }
            }
        }
    }

    /**
     * Booleans and Integers keep their type; any other value is cast to String, so a Long or any
     * other type throws ClassCastException here.
     */
    protected static void setPref(String key, Object value) {
        android.content.SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, (String) value);
        }
        // commit writes synchronously, so the value is stored before the next activity is built
        // and reads it.
        editor.commit();
    }

    /**
     * setup() runs create, start, post-create, resume and visible, so the returned activity has
     * its views inflated and its start-up code already run.
     */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * "lang_id" selects the dictionary direction the screen opens in. It is stored before the
     * activity is built because start runs onCreate immediately.
     */
    protected static MainActivity startMain(int langId) {
        setPref("lang_id", langId);
        return start(MainActivity.class, new Intent());
    }

    /**
     * Polls up to 250 times about 20 ms apart, roughly five seconds in all. It drains the main
     * looper before each check so results posted back from background work are delivered, and
     * fails the test if the condition never holds.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            // Runs the tasks queued on the main looper; sleeping on the test thread alone would
            // not run them.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** The translation rows the search screen shows. */
    public static List<String> rows(Activity activity) {
        // The list is measured and laid out at a fixed 480 by 1600 pixels so the RecyclerView
        // creates its visible rows as child views. Rows beyond that height are not created and are
        // missing from the result. Each child is cast to TextView.
        RecyclerView list = activity.findViewById(R.id.result_recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    /** The rows of a list screen. */
    protected static List<String> listRows(Activity activity) {
        // Reads the adapter rather than the child views, so every item is returned without a
        // layout pass; each entry is the item's toString().
        ListView list = activity.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i).toString());
        }
        return rows;
    }

    /** Types the word into the search input and presses the keyboard's search action. */
    protected static void search(Activity activity, String word) {
        TextView input = activity.findViewById(R.id.word_input);
        input.setText(word);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Tests use this to see which word a pick, paste or back step loaded into the field.
     */
    protected static String input(Activity activity) {
        return ((TextView) activity.findViewById(R.id.word_input)).getText().toString();
    }
}
