/*
 * Drives the main search screen under Robolectric with the "lang_id" direction preset. It checks
 * what each way of entering a word produces in the result rows, the input's drop-down, toasts and
 * started intents: typed searches, suggestions, language swap, clear and paste, share and
 * process-text intents, voice input, back steps, drawer links, the rating prompt and recreation.
 * The helpers read the AutoCompleteTextView's adapter and call its item listener directly, so no
 * drop-down has to be shown.
 */
package dordelin.alldict.com.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.AppHelper;
import app.util.AppSettings;
import dordelin.alldict.com.base.ui.activity.MainActivity;

public class SearchScreenTest extends AppTest {

    private static AutoCompleteTextView field(Activity activity) {
        return activity.findViewById(R.id.word_input);
    }

    /**
     * The adapter's content follows the text set last: dictionary words for a prefix, recent
     * searches for an empty input.
     */
    private static List<String> dropDown(Activity activity) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < field(activity).getAdapter().getCount(); i++) {
            items.add(field(activity).getAdapter().getItem(i).toString());
        }
        return items;
    }

    private static void pickDropDown(Activity activity, int position) {
        // Calls the item listener with null parent and view, as if the user tapped the suggestion
        // at that position.
        field(activity).getOnItemClickListener().onItemClick(null, null, position, 0);
    }

    private static void back(MainActivity activity) {
        // Goes through the OnBackPressedDispatcher so the activity's registered back callbacks
        // run, as for a real back press.
        activity.getOnBackPressedDispatcher().onBackPressed();
    }

    @Test
    public void searchActionListsTranslationsAndRecordsHistory() {
        MainActivity activity = startMain(1);
        search(activity, "hund");
        assertEquals(Arrays.asList("كلب  [kalb]"), rows(activity));
        // Emptying the input switches the drop-down to history, which now holds the searched word.
        field(activity).setText("");
        assertEquals(Arrays.asList("hund"), dropDown(activity));
    }

    @Test
    public void typingSuggestsDictionaryWordsAndPickingOneLooksItUp() {
        MainActivity activity = startMain(1);
        // Typing "h" and then appending "u" leaves "hu", whose suggestions are both entries
        // starting with it.
        field(activity).setText("h");
        field(activity).append("u");
        assertEquals(Arrays.asList("hund", "hus"), dropDown(activity));
        // Picking position 1 ("hus") looks it up directly and lists both of its translations.
        pickDropDown(activity, 1);
        assertEquals(Arrays.asList("بيت  [bayt]", "منزل  [manzil]"), rows(activity));
    }

    @Test
    public void emptyInputOffersRecentSearchesNewestFirst() {
        MainActivity activity = startMain(1);
        search(activity, "hund");
        search(activity, "katt");
        field(activity).setText("");
        // Recent searches are offered newest first, so position 1 is the older "hund", and picking
        // it puts that word in the input.
        assertEquals(Arrays.asList("katt", "hund"), dropDown(activity));
        pickDropDown(activity, 1);
        assertEquals("hund", input(activity));
    }

    @Test
    public void swapFlipsLabelsAndLanguageAndSearchesAgain() {
        // Direction 0 with "hund" typed but not searched; the swap button flips both labels,
        // stores lang_id 1 and searches the typed word in the new direction.
        MainActivity activity = startMain(0);
        field(activity).setText("hund");
        activity.findViewById(R.id.button_swap).performClick();
        assertEquals("Swedish", ((TextView) activity.findViewById(R.id.language1_text)).getText().toString());
        assertEquals("Arabic", ((TextView) activity.findViewById(R.id.language2_text)).getText().toString());
        assertEquals(1, AppHelper.getInstance(activity).loadLangId());
        assertEquals(Arrays.asList("كلب  [kalb]"), rows(activity));
        // The swap card does the same flip, back to lang_id 0.
        activity.findViewById(R.id.swap_card).performClick();
        assertEquals(0, AppHelper.getInstance(activity).loadLangId());
        assertEquals("Arabic", ((TextView) activity.findViewById(R.id.language1_text)).getText().toString());
    }

    @Test
    public void clearEmptiesTheInputThenPastesAndSearches() {
        MainActivity activity = startMain(1);
        field(activity).setText("hu");
        // Deleting one character leaves "h". With text present, the button shows the clear icon,
        // identified by the drawable resource it was created from.
        field(activity).getText().delete(1, 2);
        ImageButton clear = activity.findViewById(R.id.x_clear);
        assertEquals(R.drawable.clear, shadowOf(clear.getDrawable()).getCreatedFromResId());
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "katt"));
        // The first click empties the input and turns the button into paste. The second pastes the
        // clipboard's "katt" and searches it.
        activity.findViewById(R.id.x_clear).performClick();
        assertEquals("", input(activity));
        assertEquals(R.drawable.paste, shadowOf(clear.getDrawable()).getCreatedFromResId());
        activity.findViewById(R.id.x_clear).performClick();
        assertEquals("katt", input(activity));
        assertEquals(Arrays.asList("قطة  [qiṭṭa]"), rows(activity));
    }

    @Test
    public void wordOfTheOtherDirectionShowsTheNotFoundCard() {
        // In direction 0, "hund" exists only the other way. The screen shows the not-found card
        // naming the word, a toast pointing to the other language, and no rows.
        MainActivity activity = startMain(0);
        search(activity, "hund");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_view).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.card_view_text)).getText().toString().startsWith("'hund'"));
        assertEquals(activity.getString(R.string.translate_another_language), ShadowToast.getTextOfLatestToast());
        assertTrue(rows(activity).isEmpty());
    }

    @Test
    public void wordInNeitherDirectionShowsTheNearestWordOrNotFound() throws Exception {
        MainActivity activity = startMain(1);
        search(activity, "hundar");
        waitFor(() -> !rows(activity).isEmpty());
        assertEquals(Arrays.asList("كلب  [kalb]"), rows(activity));
        search(activity, "xyz");
        waitFor(() -> activity.getString(R.string.word_not_found).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void tappingTranslationOpensItsPageAndBackStepsBackThenLeaves() {
        MainActivity activity = startMain(1);
        search(activity, "hus");
        RecyclerView list = activity.findViewById(R.id.result_recyclerview);
        // rows() is called here only to lay the list out, so child 1, the second translation of
        // "hus", exists to click.
        rows(activity);
        list.getChildAt(1).performClick();
        // Tapping a translation looks it up in reverse, filling the input with it and listing its
        // words.
        assertEquals("منزل", input(activity));
        assertEquals(Arrays.asList("hem", "hus"), rows(activity));
        // The first back returns to the previous word; the next only shows a press-again toast; a
        // third finishes the activity.
        back(activity);
        assertEquals("hus", input(activity));
        back(activity);
        assertEquals(activity.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAfterAFailedLookupShowsThePageAgainAndLongBackLeaves() {
        MainActivity activity = startMain(1);
        search(activity, "hund");
        search(activity, "xyz");
        assertTrue(rows(activity).isEmpty());
        // Back after a failed lookup shows the last page that had rows again. A long press on the
        // back key then finishes the activity at once.
        back(activity);
        assertEquals(Arrays.asList("كلب  [kalb]"), rows(activity));
        activity.onKeyLongPress(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressOnTranslationCopiesIt() {
        MainActivity activity = startMain(1);
        search(activity, "hund");
        // Lays the list out so child 0 exists. A long click copies the translation alone, without
        // the transliteration, and toasts.
        rows(activity);
        ((RecyclerView) activity.findViewById(R.id.result_recyclerview)).getChildAt(0).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("كلب", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedAndProcessedTextIsSearched() {
        // lang_id is set directly because start, not startMain, is used. The EXTRA_TEXT of
        // ACTION_SEND and the EXTRA_PROCESS_TEXT of ACTION_PROCESS_TEXT are each searched when the
        // screen is created.
        setPref("lang_id", 1);
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "bok");
        assertEquals(Arrays.asList("كتاب  [kitāb]"), rows(start(MainActivity.class, share)));
        Intent process = new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain")
                .putExtra(Intent.EXTRA_PROCESS_TEXT, "sol");
        assertEquals(Arrays.asList("شمس  [shams]"), rows(start(MainActivity.class, process)));
    }

    @Test
    public void voiceSearchSearchesTheBestMatch() {
        MainActivity activity = startMain(1);
        shadowOf(activity).clickMenuItem(R.id.action_voice_search);
        // The voice item starts a speech recognizer for a result. Of the two results returned, the
        // first ("bil") is searched.
        Intent recognize = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognize.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("bil", "bild")));
        shadowOf(activity).receiveResult(recognize, Activity.RESULT_OK, result);
        assertEquals(Arrays.asList("سيارة  [sayyāra]"), rows(activity));
    }

    @Test
    public void voiceSearchWithoutRecognizerOpensTheStore() {
        MainActivity activity = startMain(1);
        Intent store = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.google.android.googlequicksearchbox"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, new ResolveInfo());
        // checkActivities makes startActivity throw ActivityNotFoundException for an intent
        // nothing resolves, here the recognizer. Only the store intent is made resolvable, so the
        // screen toasts and opens the store page instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_voice_search);
        assertEquals(activity.getString(R.string.install_tts), ShadowToast.getTextOfLatestToast());
        assertEquals(store.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void adIsShownAndHiddenWhileTheDrawerIsOpen() {
        MainActivity activity = startMain(1);
        View ad = activity.findViewById(R.id.ad_view);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // With animation off, opening and closing the drawer apply at once. The ad is INVISIBLE
        // while the drawer is open, keeping its space, and VISIBLE again when it closes.
        drawer.openDrawer(GravityCompat.START, false);
        assertEquals(View.INVISIBLE, ad.getVisibility());
        drawer.closeDrawer(GravityCompat.START, false);
        assertEquals(View.VISIBLE, ad.getVisibility());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // An unpaid user sees the remove-ads entry.
        assertTrue(nav.getMenu().findItem(R.id.drawer_billing).isVisible());
    }

    @Test
    public void drawerSharesRatesHelpsAndShowsTheVersion() {
        MainActivity activity = startMain(1);
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals("Version v1.0", ((TextView) nav.getHeaderView(0).findViewById(R.id.navigation_drawer_version)).getText().toString());
        nav.getMenu().performIdentifierAction(R.id.drawer_share, 0);
        // Share wraps its text in a chooser, so the text is read from the inner intent in
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=dordelin.alldict.arsv"));
        // Rate opens the app's store page and marks the app as rated.
        nav.getMenu().performIdentifierAction(R.id.drawer_rate, 0);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("id=dordelin.alldict.arsv"));
        assertTrue(AppSettings.getInstance(activity).isRated());
        nav.getMenu().performIdentifierAction(R.id.drawer_help, 0);
        assertEquals(activity.getString(R.string.help_url), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void everyTenthLaunchOffersRatingUntilRated() throws Exception {
        // A stored count of 9 makes this start the tenth launch, which shows the rating dialog.
        // Accepting it marks the app rated, after the click returns, hence waitFor.
        setPref("launch_count", 9);
        MainActivity activity = startMain(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> AppSettings.getInstance(activity).isRated());
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("id=dordelin.alldict.arsv"));
        // ShadowDialog.reset clears the last dialog. The launch at count 19 must then show none,
        // because the app is already rated.
        ShadowDialog.reset();
        setPref("launch_count", 19);
        startMain(1);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void recreationSearchesTheSavedWordAgain() {
        setPref("lang_id", 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        search(controller.get(), "hund");
        // recreate() rebuilds the activity through its saved state. controller.get() then returns
        // the new instance, which searches the saved word again.
        controller.recreate();
        assertEquals(Arrays.asList("كلب  [kalb]"), rows(controller.get()));
    }
}
