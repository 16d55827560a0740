import android.content.Intent;

import org.junit.Test;

import dordelin.alldict.com.base.AppTest;
import dordelin.alldict.com.base.ui.activity.MainActivity;

/**
 * Starts the search screen as Android does for text shared to the app, and prints what it shows:
 * mvn -q test -Dtest=Start -Dword=hund -Dlang=1 (lang 0: from Arabic, 1: from Swedish).
 */
public class Start extends AppTest {

    @Test
    public void run() {
        // Set before the activity starts, so the preference is in place when the screen opens.
        setPref("lang_id", Integer.getInteger("lang", 0));
        // ACTION_SEND with text/plain and EXTRA_TEXT is how Android hands over shared text.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, System.getProperty("word", "hund"));
        MainActivity activity = start(MainActivity.class, intent);
        System.out.println("input: " + input(activity));
        for (String row : rows(activity)) {
            System.out.println("  " + row);
        }
    }
}
