/*
 * Tests the settings, backup and billing screens. Before each test a local BackupServer starts in
 * a temporary folder, with the "backup_server" preference pointed at it. Backup tasks are run by
 * clicking a button, waiting until the progress view is gone, and reading the last toast.
 * Favourites are seeded and read back through DbHelper's random favourite list, which is the
 * default list in these tests.
 */
package dordelin.alldict.com.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.AppSettings;
import backup.BackupServer;
import billing.PlayStore;
import data.DbHelper;
import dordelin.alldict.com.base.ui.activity.BackupActivity;
import dordelin.alldict.com.base.ui.activity.BillingActivity;
import dordelin.alldict.com.base.ui.activity.MainActivity;
import dordelin.alldict.com.base.ui.activity.SettingsActivity;
import model.DictEntry;
import model.FavoriteEntry;
import model.SearchOptions;
import model.Word;

public class SettingsTest extends AppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Started in startServer and stopped in stopServer; a test may stop it early to make a backup
     * fail.
     */
    private HttpServer server;
    private Path serverFolder;

    @Before
    public void startServer() throws Exception {
        serverFolder = folder.newFolder().toPath();
        // Port 0 lets the system choose a free port, read back through getAddress().
        server = BackupServer.start(0, serverFolder);
        setPref("backup_server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Sets the store's paid answer back to false so a test that set it to true does not carry
        // that into the next.
        PlayStore.answerPaidForTest(false);
    }

    private static void clickPreference(Activity settings, String key) {
        // The settings screen hosts its PreferenceFragmentCompat in android.R.id.content.
        // performClick on a preference found by key runs the same handler as tapping its row.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) ((AppCompatActivity) settings)
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
        fragment.findPreference(key).performClick();
    }

    private static String runTask(BackupActivity activity, int button) throws InterruptedException {
        // Clearing old toasts makes the returned text belong to this task; it is null if the task
        // shows none. The progress view turning GONE marks the end of the background work.
        ShadowToast.reset();
        activity.findViewById(button).performClick();
        waitFor(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        return ShadowToast.getTextOfLatestToast();
    }

    private static List<String> favourites() {
        DbHelper db = DbHelper.getInstance(RuntimeEnvironment.getApplication());
        List<String> names = new ArrayList<>();
        // Reads every entry of the random favourite list; each entry's toString gives the "word |
        // translation" form the assertions use.
        for (DictEntry entry : db.getEntries(db.getRandomFavorite(), "",
                new SearchOptions("", SearchOptions.SortOrder.NAME_UP, false, true),
                new SearchOptions("", SearchOptions.SortOrder.ALL, false, false))) {
            names.add(entry.toString());
        }
        return names;
    }

    private static void addFavourite(String name, String translation) {
        DbHelper db = DbHelper.getInstance(RuntimeEnvironment.getApplication());
        db.addFavorite(db.getRandomFavorite().getId(), new Word(name, 1), translation);
    }

    @Test
    public void settingsSwitchesChangeTheSearchScreen() {
        MainActivity main = startMain(1);
        assertTrue(main.findViewById(R.id.word_input).hasFocus());
        assertEquals(View.GONE, main.findViewById(R.id.floatingActionButtonAddAll).getVisibility());
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawer_settings, 0);
        Activity settings = start(SettingsActivity.class, shadowOf(main).getNextStartedActivity());
        // Toggling auto_focus and select_all changes the next launch: the input starts unfocused,
        // and the add-all button focuses it. The backup entry opens BackupActivity.
        clickPreference(settings, "auto_focus");
        clickPreference(settings, "select_all");
        clickPreference(settings, "backup");
        assertEquals(BackupActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        main = startMain(1);
        assertFalse(main.findViewById(R.id.word_input).hasFocus());
        main.findViewById(R.id.floatingActionButtonAddAll).performClick();
        assertTrue(main.findViewById(R.id.word_input).hasFocus());
    }

    @Test
    public void restoreBringsBackTheBackedUpFavourites() throws Exception {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("user@example.com", "com.google"));
        addFavourite("hund", "كلب");
        BackupActivity backup = start(BackupActivity.class, new Intent());
        assertEquals("Done", runTask(backup, R.id.button_backup));
        addFavourite("katt", "قطة");
        assertEquals(Arrays.asList("hund | كلب", "katt | قطة"), favourites());
        // Restore replaces the favourites with the backed-up set, so "katt", added after the
        // backup, is gone.
        assertEquals("Done", runTask(backup, R.id.button_restore));
        assertEquals(Arrays.asList("hund | كلب"), favourites());
    }

    @Test
    public void failedBackupAndRestoreAreReported() throws Exception {
        BackupActivity backup = start(BackupActivity.class, new Intent());
        // Restore fails when nothing is stored (the server answers 404) and when the stored file
        // is not a zip, which also leaves RESULT_CANCELED; backup fails once the server is
        // stopped.
        assertEquals("Failed", runTask(backup, R.id.button_restore));
        Path corrupt = serverFolder.resolve(backup.getPackageName()).resolve(".zip");
        Files.createDirectories(corrupt.getParent());
        Files.write(corrupt, "not a zip".getBytes(StandardCharsets.UTF_8));
        assertEquals("Failed", runTask(backup, R.id.button_restore));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(backup).getResultCode());
        server.stop(0);
        assertEquals("Failed", runTask(backup, R.id.button_backup));
    }

    @Test
    public void exportSharesTheFavouritesAsText() throws Exception {
        addFavourite("hund", "كلب");
        BackupActivity backup = start(BackupActivity.class, new Intent());
        // Export writes the list as UTF-16 text under the cache's txts folder and shares it
        // through a chooser. The file URI is therefore read from the inner intent's EXTRA_STREAM.
        runTask(backup, R.id.button_export);
        Intent share = shadowOf(backup).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri file = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(file.getLastPathSegment().startsWith("Favourites "));
        byte[] text = Files.readAllBytes(new File(backup.getCacheDir(), "txts/" + file.getLastPathSegment()).toPath());
        assertEquals("***Favourites***\nhund | كلب\n", new String(text, StandardCharsets.UTF_16));
    }

    @Test
    public void removeAdsStaysUnpaidUnlessTheStoreAnswersPaid() {
        MainActivity main = startMain(1);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.drawer_billing, 0);
        Activity billing = start(BillingActivity.class, shadowOf(main).getNextStartedActivity());
        View buy = ((ViewGroup) billing.findViewById(android.R.id.content)).getChildAt(0);
        // While the store answers unpaid, a buy click leaves ads on. Once it answers paid, the
        // same click makes the app ad-free, and a new main screen hides both the ad and the
        // remove-ads entry.
        buy.performClick();
        assertFalse(AppSettings.getInstance(billing).isAdFree());
        PlayStore.answerPaidForTest(true);
        buy.performClick();
        assertTrue(AppSettings.getInstance(billing).isAdFree());
        main = startMain(1);
        assertEquals(View.GONE, main.findViewById(R.id.ad_view).getVisibility());
        assertFalse(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.drawer_billing).isVisible());
    }
}
