/*
 * Runs the dictionary's main search screen. Words that are typed, pasted, shared, sent as process
 * text, spoken or restored become a Word in the current source language and pass through
 * searchEntry and lookupEntry. Those ask DictionaryManager for results, record history, push the
 * list onto resultCache and render it with showResults. The input's TextWatcher rebuilds the
 * suggestion drop-down on each edit, listing recent searches when the input is empty and matches
 * once two characters are typed. The back callback walks resultCache before asking for a second
 * press to exit, and onCreate must assign the views, adapters and cache before any launch-intent
 * search runs.
 */
package dordelin.alldict.com.base.ui.activity;

import adapter.SuggestionAdapter;
import adapter.ResultAdapter;

import dordelin.alldict.com.base.R;
import dordelin.alldict.com.base.util.CustomAutoCompleteTextView;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import data.DictionaryManager;
import data.DbHelper;

import model.DictEntry;
import model.FavoriteEntry;
import model.ResultCache;
import model.SearchOptions;
import model.Word;

import result.ResultItem;

import analytics.Analytics;

import app.util.AppHelper;
import app.util.AppSettings;
import app.util.AppTracker;
import app.util.ColorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for text edits, clicks, suggestion picks and keyboard actions; onClick
 * dispatches on the clicked view's id.
 */
public class MainActivity extends AppCompatActivity implements TextWatcher, OnClickListener, OnItemClickListener, OnEditorActionListener {

    private RecyclerView recyclerView;
    private CustomAutoCompleteTextView searchInput;
    private TextView fromLabel;
    private TextView toLabel;
    private ImageButton swapButton;
    private ImageButton clearButton;
    private SuggestionAdapter suggestionAdapter;
    private ResultAdapter resultAdapter;
    private FloatingActionButton selectAllFav;
    private FloatingActionButton addFav;
    /**
     * Stack of shown result lists: lookupEntry pushes each successful lookup, the back callback
     * peeks or pops it, and the add-favorite button reads its current entry.
     */
    ResultCache resultCache;
    private DrawerLayout drawerLayout;
    /**
     * Stays null when the app is ad-free, which is why every lifecycle call on it is null-checked.
     */
    private AdView mAdView;
    private CardView notFound;
    private TextView notFoundText;
    /**
     * Holds a snapshot of the old results so it can slide away while the new list appears
     * underneath.
     */
    private ImageView captureView;
    /**
     * Set whenever another screen is started from here; onResume reads it to skip refocusing and
     * selecting the input on return, then clears it.
     */
    private boolean launchActivity = false;
    /**
     * True after one back press found nothing left to pop; showResults resets it, so only two
     * presses in a row with no new result in between exit.
     */
    private boolean endPressed;
    /**
     * Non-null only when the activity was started with a langId extra; in that mode the drawer is
     * locked, the home button finishes, and back finishes without asking for a second press.
     */
    private Word searchEntry = null;
    private ActivityResultLauncher<Intent> speechLauncher;

    /**
     * Registers the back handling with the dispatcher, bound to this activity's lifecycle.
     */
    private void registerBackCallback() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // An open drawer consumes the press before any result navigation happens.
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawers();
                    return;
                }
                // After a failed lookup the adapter was emptied while the cache still holds the
                // last results, so the first back press redisplays the top list without popping
                // it.
                if (resultAdapter.getResultCount() == 0 && resultCache.size() > 0) {
                    showResults(resultCache.peek());
                } else {
                    // Otherwise the cache is popped; a non-null list is shown, and null means
                    // there is nothing left to go back to.
                    List<ResultItem> items = resultCache.pop();
                    if (items == null) {
                        if (searchEntry != null) {
                            finish();
                            return;
                        }
                        // a second back press in a row leaves the app
                        if (endPressed) {
                            finish();
                        } else {
                            endPressed = true;
                            AppHelper.getInstance(MainActivity.this)
                                    .showToast(getString(R.string.press_back_again));
                        }
                    } else {
                        showResults(items);
                    }
                }
            }
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        searchEntry = null;
        Bundle extras = getIntent().getExtras();
        // A langId extra comes from a screen asking for one word, which is searched further down
        // once the widgets exist.
        if (extras != null && extras.containsKey("langId")) {
            final String name = extras.getString("name");
            final int langId = extras.getInt("langId");
            searchEntry = new Word(name, langId);
        }
        // An exercises extra immediately opens a random favorite on top of this screen.
        if (extras != null && extras.containsKey("exercises")) {
            openFavoriteView();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Theme attributes are resolved to concrete colors for the navigation and status bars.
        int colorPrimaryDark = resolveThemeColor(R.attr.colorPrimaryDark);
        int colorPrimary = resolveThemeColor(R.attr.colorPrimary);
        getWindow().setNavigationBarColor(colorPrimary);
        getWindow().setStatusBarColor(colorPrimaryDark);

        // The returned instances are discarded; these calls obtain both managers with this context
        // before any search below uses them.
        DictionaryManager.getInstance(this);
        DbHelper.getInstance(this);
        resultCache = new ResultCache();

        drawerLayout = findViewById(R.id.drawer_layout);

        recyclerView = findViewById(R.id.result_recyclerview);
        searchInput = findViewById(R.id.word_input);

        fromLabel = findViewById(R.id.language1_text);
        toLabel = findViewById(R.id.language2_text);

        swapButton = findViewById(R.id.button_swap);
        findViewById(R.id.swap_card).setOnClickListener(this);
        clearButton = findViewById(R.id.x_clear);

        notFound = findViewById(R.id.card_view);
        notFoundText = findViewById(R.id.card_view_text);

        captureView = findViewById(R.id.capture_view);


        clearButton.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        searchInput.setOnItemClickListener(this);
        searchInput.addTextChangedListener(this);
        searchInput.setOnEditorActionListener(this);
        // Touching the input rebuilds the recent-search list when the input is empty; returning
        // false lets the widget still handle the touch for focus and cursor placement.
        searchInput.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                showSuggestions();
                v.performClick();
                return false;
            }
        });
        // The not-found card is clickable, and onClick swaps languages, which searches the current
        // word again.
        notFound.setOnClickListener(this);
        // The suggestion drop-down is anchored to that layout rather than to the input itself.
        searchInput.setDropDownAnchor(R.id.card_view_layout);

        swapButton.setOnClickListener(this);

        addFav = findViewById(R.id.floatingActionButtonAdd);
        selectAllFav = findViewById(R.id.floatingActionButtonAddAll);
        addFav.setOnClickListener(this);
        selectAllFav.setOnClickListener(this);
        // Labels are set from the stored language id before any search can change it.
        updateLanguageLabels();
        // The result adapter must exist before the launch-entry search below, because lookupEntry
        // reaches showResults, which fills this adapter; addFav is likewise assigned above for
        // lookupEntry's hide call.
        resultAdapter = new ResultAdapter(new ArrayList<ResultItem>(), this);


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Without a requested entry the home button opens the drawer; with one, the entry is
            // searched right away and the drawer is locked shut, matching onOptionsItemSelected
            // finishing on home.
            if (searchEntry == null) {
                actionBar.setHomeAsUpIndicator(R.drawable.hamburger);
                setupNavigationDrawer();
            } else {
                searchEntry(searchEntry);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
            actionBar.setDisplayHomeAsUpEnabled(true);
        }


        // Ad setup and analytics run only for users who are not ad-free.
        if (!AppSettings.getInstance(this).isAdFree()) {
            mAdView = findViewById(R.id.ad_view);
            // The banner is made invisible while the drawer is open and visible again when it
            // closes.
            drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerStateChanged(int i) {
                }

                @Override
                public void onDrawerSlide(View view, float v) {
                }

                @Override
                public void onDrawerOpened(View view) {
                    if (mAdView != null)
                        mAdView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onDrawerClosed(View view) {
                    if (mAdView != null)
                        mAdView.setVisibility(View.VISIBLE);
                }
            });
            // The banner starts hidden and is shown once an ad loads; a failed load only logs and
            // leaves it gone.
            mAdView.setVisibility(View.GONE);
            mAdView.setAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    super.onAdFailedToLoad(error);
                    Log.i("GoogleAds", "onAdFailedToLoad");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mAdView.setVisibility(View.VISIBLE);
                }
            });
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
            new Analytics(this);
        }
        // Shared text and process text are handled after widgets and adapters are ready, since
        // both run a full search.
        handleSharedText();
        new AppTracker(this);
        // The keyboard is shown 200 ms after focus is requested, posted to the input so the window
        // has settled first.
        if (AppSettings.getInstance(this).isAutoFocus()) {
            searchInput.requestFocus();
            searchInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppHelper.showKeyboard(MainActivity.this, searchInput);
                }
            }, 200);
        }
        handleProcessText();
        registerBackCallback();
        // registerForActivityResult has to be called before the activity is started, so it is done
        // here in onCreate.
        registerSpeechLauncher();
    }

    /**
     * Resolves a theme attribute, following references, and returns the raw data field, which
     * holds the color value for color attributes.
     */
    private int resolveThemeColor(int attr) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getTheme();
        theme.resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

    /**
     * The target label always shows the flipped id of the stored source language.
     */
    private void updateLanguageLabels() {
        int langFrom = AppHelper.getInstance(this).loadLangId();
        fromLabel.setText(AppHelper.getLangName(this, langFrom));
        toLabel.setText(AppHelper.getLangName(this, AppHelper.flipLangId(langFrom)));
    }

    /**
     * Draws the view into a new ARGB bitmap of the given size over the app background color. A
     * width of 0, as before the first layout, yields null, which clears the capture image.
     */
    private Bitmap captureViewBitmap(View view, int width, int height) {
        if (width == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(ColorUtil.getColor(this, R.color.bg));
        view.layout(0, 0, width, height);
        view.draw(canvas);
        return bitmap;
    }

    private void registerSpeechLauncher() {
        // Result callback for speech input; a result without data, such as a cancelled recognizer,
        // is ignored.
        speechLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            Intent intent = result.getData();
            if (intent != null) {
                ArrayList<String> words = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // The first recognized phrase is used; a missing list gives an empty search word.
                String word = (words != null) ? words.get(0) : "";
                searchInput.setText(word);
                Word entry = new Word(word, AppHelper.getInstance(this).loadLangId());
                searchEntry(entry);
            }
        });
    }

    /**
     * Process-text intents exist from API 23, so older versions skip this.
     */
    private void handleProcessText() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CharSequence text = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
            if (text != null) {
                searchInput.setText(text.toString());
                Word entry = new Word(text.toString(), AppHelper.getInstance(this).loadLangId());
                searchEntry(entry);
            }
        }
    }

    /**
     * Resolves the name to a dictionary entry in the given language, then runs the full lookup on
     * it.
     */
    private void searchEntry(Word entry) {
        Word baseEntry = DictionaryManager.getInstance(this).findEntry(entry.getName(), entry.getLangId());
        lookupEntry(baseEntry);
    }

    private void startVoiceSearch() {
        // Language id 0 maps to the Arabic tag and any other id to the Swedish tag. The same tag
        // is passed in every language extra; the model is free-form speech.
        String code = (AppHelper.getInstance(this).loadLangId() == 0) ? "ar-AE" : "sv-SE";
        Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        i.putExtra(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, code);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, code);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, code);
        i.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, code);
        // launch throws ActivityNotFoundException when nothing handles speech recognition; the
        // user then gets a toast and is sent to a store page.
        try {
            // speechLauncher is null only before registerSpeechLauncher runs at the end of
            // onCreate.
            if (speechLauncher != null) {
                speechLauncher.launch(i);
            }
        } catch (ActivityNotFoundException e) {
            AppHelper.getInstance(this).showToast(getString(R.string.install_tts));
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=com.google.android.googlequicksearchbox"));
            startActivity(i);
        }
    }

    /**
     * The language is toggled before being read back, so the re-search of the current input runs
     * in the new direction.
     */
    private void swapLanguages() {
        AppHelper.getInstance(this).toggleLanguage();
        String word = searchInput.getText().toString();
        if (!word.isEmpty()) {
            Word entry = new Word(word, AppHelper.getInstance(this).loadLangId());
            searchEntry(entry);
        }

        // Both labels slide by this offset, the dpToPx result for 40.
        float amount = AppHelper.getInstance(this).dpToPx(40.0F);

        Animation animation = new TranslateAnimation(0, amount, 0, 0);
        animation.setDuration(150);
        animation.setFillAfter(true);
        fromLabel.startAnimation(animation);

        animation = new TranslateAnimation(0, -amount, 0, 0);
        animation.setDuration(150);
        animation.setFillAfter(true);
        toLabel.startAnimation(animation);

        // Label texts are swapped by hand instead of reloading them, which matches the toggled
        // language.
        String temp = fromLabel.getText().toString();
        String temp2 = toLabel.getText().toString();
        fromLabel.setText(temp2);
        toLabel.setText(temp);

        // startAnimation on a view replaces its running animation, so these slide-back animations
        // supersede the outward ones started above.
        animation = new TranslateAnimation(amount, 0, 0, 0);
        animation.setDuration(150);
        animation.setFillAfter(true);
        fromLabel.startAnimation(animation);

        animation = new TranslateAnimation(-amount, 0, 0, 0);
        animation.setDuration(150);
        animation.setFillAfter(true);
        toLabel.startAnimation(animation);
    }

    /**
     * Resets the double-back state, so any newly shown result starts the exit confirmation over.
     * Setting the input text below fires onTextChanged. With two or more characters, that
     * rebuilds the suggestion adapter, so the drop-down is dismissed again afterwards.
     */
    final void showResults(List<ResultItem> list) {
        endPressed = false;
        notFound.setVisibility(View.GONE);
        // slide a snapshot of the previous results out to the left
        this.captureView.setImageBitmap(captureViewBitmap(recyclerView, recyclerView.getWidth(), recyclerView.getHeight()));
        // The snapshot moves from 0 to minus the list width over 300 ms; with a 1080 px list it
        // ends 1080 px to the left, fully out of view, and fill-after keeps it there.
        Animation animate = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, -recyclerView.getWidth(),
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f);
        animate.setFillAfter(true);
        animate.setDuration(300);
        captureView.startAnimation(animate);

        resultAdapter.setItems(list);
        // Only a non-empty list puts its first entry's name in the input, places the cursor at the
        // end and offers the add-favorite button.
        if (!list.isEmpty()) {
            ResultItem item = list.get(0);
            String word = item.getEntry().getName();
            searchInput.setText(word);
            searchInput.setSelection(word.length());
            addFav.show();
        } else {
            addFav.hide();
        }
        searchInput.dismissDropDown();
        // Reattaching the adapter makes the list rebuild its views from the new items.
        recyclerView.setAdapter(resultAdapter);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // A long press on back exits at once, skipping the double-press confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the word saved under search_word and searches it again in the currently stored
        // language; empty or missing words are skipped.
        String word = savedInstanceState.getString("search_word");
        if (word != null && !word.isEmpty()) {
            Word entry = new Word(word, AppHelper.getInstance(this).loadLangId());
            searchEntry(entry);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the input text is saved, not the result cache, so a restore rebuilds a single
        // lookup.
        outState.putString("search_word", searchInput.getText()
                .toString());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home opens the drawer in normal mode but finishes when the activity was opened for one
        // entry, where the drawer is locked.
        if (id == android.R.id.home) {
            if (searchEntry == null) {
                drawerLayout.openDrawer(GravityCompat.START);
            } else {
                finish();
            }
            return true;
        } else if (id == R.id.action_voice_search) {
            startVoiceSearch();
            return true;
        } else if (id == R.id.drawer_favorite_view) {
            startActivity(new Intent(this, FavoriteActivity.class));
            launchActivity = true;
            return true;
        } else if (id == R.id.drawer_history) {
            startActivity(new Intent(this, HistoryActivity.class));
            launchActivity = true;
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Read on every resume, so a change made in settings shows on return.
     */
    private void updateFavoriteFab() {
        boolean isSelectAllVisible = AppSettings.getInstance(this).isSelectAllVisible();
        if (isSelectAllVisible) {
            selectAllFav.show();
        } else {
            selectAllFav.hide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateFavoriteFab();
        // Refocusing and selecting all lets the user type over the previous word; this is skipped
        // when returning from a screen this activity opened.
        if (!launchActivity && AppSettings.getInstance(this).isAutoFocus()) {
            searchInput.requestFocus();
            searchInput.selectAll();
            searchInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(searchInput, 0);
                    }
                }
            }, 200);
        }
        // Cleared after the check, so only the next return is affected.
        launchActivity = false;
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after each edit, including those made by setText elsewhere in this class.
        showSuggestions();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * An empty input shows the paste icon and any other text shows the clear icon.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() == 0) {
            clearButton.setImageResource(R.drawable.paste);
        } else {
            clearButton.setImageResource(R.drawable.clear);
        }

        // Suggestions are rebuilt once the input holds at least two characters.
        if (s.length() > 1) {
            String query = s.toString();
            int langFrom = AppHelper.getInstance(this).loadLangId();
            // Each qualifying edit creates a new adapter from DictionaryManager's matches in the
            // stored source language; onItemClick reads from whichever adapter was set last.
            List<Word> items = DictionaryManager.getInstance(this).findSuggestions(query, langFrom);
            suggestionAdapter = new SuggestionAdapter(this, items, false);
            searchInput.setAdapter(suggestionAdapter);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_swap) {
            animateSwapButton();
        } else if (id == R.id.swap_card) {
            animateSwapButton();
        } else if (id == R.id.x_clear) {
            // clears the input, or pastes from the clipboard when it is already empty
            if (!searchInput.getText().toString().isEmpty()) {
                searchInput.setText("");
                searchInput.requestFocus();
                AppHelper.showKeyboard(this, searchInput);
            } else {
                String word = AppHelper.getInstance(this).pasteFromClipboard();
                if (!word.isEmpty()) {
                    searchInput.setText(word);
                    Word entry = new Word(word, AppHelper.getInstance(this).loadLangId());
                    searchEntry(entry);
                } else {
                    searchInput.requestFocus();
                    AppHelper.showKeyboard(this, searchInput);
                }
            }
            // Dismissed here because the setText calls above trigger the suggestion rebuild.
            searchInput.dismissDropDown();
        } else if (id == R.id.floatingActionButtonAdd) {
            // The current entry's id, name, language and transcription are handed to the
            // add-favorite screen; with no current entry nothing happens.
            Word entry = resultCache.getCurrentEntry();
            if (entry != null) {
                Intent myIntent = new Intent(this, AddFavActivity.class);
                myIntent.putExtra("id", entry.getId());
                myIntent.putExtra("name", entry.getName());
                myIntent.putExtra("langId", entry.getLangId());
                myIntent.putExtra("transcription", entry.getTranscription());
                startActivity(myIntent);
                launchActivity = true;
            }
        } else if (id == R.id.floatingActionButtonAddAll) {
            // This button only refocuses the input, shows the keyboard and selects its text so new
            // typing replaces it.
            searchInput.requestFocus();
            AppHelper.showKeyboard(this, searchInput);
            searchInput.selectAll();
        } else if (id == R.id.button_card_closer) {
            finish();
        } else if (id == R.id.card_view) {
            animateSwapCard();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Position indexes the adapter attached most recently, holding either recent searches or
        // typed-word matches.
        Word entry = suggestionAdapter.getItem(position);
        lookupEntry(entry);
    }

    private void handleSharedText() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Only plain-text ACTION_SEND intents with non-empty text are searched.
        if (Intent.ACTION_SEND.equals(action) && type != null && "text/plain".equals(type)) {
            String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (sharedText != null && !sharedText.isEmpty()) {
                searchInput.setText(sharedText);
                Word entry = new Word(sharedText, AppHelper.getInstance(this).loadLangId());
                searchEntry(entry);
            }
        }
    }

    private void openFavoriteView() {
        // Takes a random favorite from the database and passes its fields to the viewer, marking
        // the launch so onResume leaves the input alone.
        final FavoriteEntry favorite = DbHelper.getInstance(this).getRandomFavorite();
        Intent in = new Intent(this, FavoriteViewActivity.class);
        in.putExtra("id", favorite.getId());
        in.putExtra("image", favorite.getImage());
        in.putExtra("color", favorite.getColor());
        in.putExtra("name", favorite.getName());
        in.putExtra("exercises", "true");
        startActivity(in);
        launchActivity = true;
    }


    private void setupNavigationDrawer() {
        NavigationView navigationView = findViewById(R.id.nav_view);
        boolean adFree = AppSettings.getInstance(this).isAdFree();
        // The billing entry is shown only to users who are not ad-free.
        if (!adFree) {
            navigationView.getMenu().findItem(R.id.drawer_billing).setVisible(true);
        }
        View header = navigationView.inflateHeaderView(R.layout.drawer_header);
        // Any failure reading the package version or wiring the header is printed, and the drawer
        // is still set up.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = this.getResources().getString(R.string.version) + " v" + pInfo.versionName;
            TextView versionText = header.findViewById(R.id.navigation_drawer_version);
            versionText.setText(version);
            ImageButton closeDrawerButton = header.findViewById(R.id.button_card_closer);
            closeDrawerButton.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every item closes the drawer afterwards and reports itself handled; launches that leave
        // the screen set launchActivity.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                int menuId = menuItem.getItemId();
                if (menuId == R.id.drawer_favorite_view) {
                    Intent i = new Intent(MainActivity.this, FavoriteActivity.class);
                    startActivity(i);
                    launchActivity = true;
                } else if (menuId == R.id.drawer_history) {
                    Intent i = new Intent(MainActivity.this, HistoryActivity.class);
                    startActivity(i);
                    launchActivity = true;
                } else if (menuId == R.id.drawer_favorite_random) {
                    openFavoriteView();
                } else if (menuId == R.id.drawer_share) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    final String packageName = getPackageName();
                    shareIntent.setType("text/plain");
                    // The subject is built from the names of language ids 0 and 1.
                    shareIntent
                            .putExtra(Intent.EXTRA_SUBJECT,
                                    AppHelper.getLangName(MainActivity.this, 0) + "-"
                                            + AppHelper.getLangName(MainActivity.this, 1) + " dictionary.");
                    shareIntent
                            .putExtra(
                                    Intent.EXTRA_TEXT,
                                    "Download this useful dictionary:\nhttps://play.google.com/store/apps/details?id="
                                            + packageName + "\n\n");
                    startActivity(Intent.createChooser(shareIntent, ""));
                    launchActivity = true;
                } else if (menuId == R.id.drawer_rate) {
                    // Prefers an app that handles the market URI and falls back to the web page;
                    // the rated flag is set as soon as either is opened.
                    final String packageName = getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                        startActivity(intent);
                    }
                    AppSettings.getInstance(MainActivity.this).setRated(true);
                    launchActivity = true;
                } else if (menuId == R.id.drawer_settings) {
                    Intent i = new Intent(MainActivity.this, SettingsActivity.class);
                    startActivity(i);
                    launchActivity = true;
                } else if (menuId == R.id.drawer_billing) {
                    openBilling();
                } else if (menuId == R.id.drawer_help) {
                    // Help opens in a browser and, unlike the other launches, leaves
                    // launchActivity unchanged.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.help_url)));
                    startActivity(browserIntent);
                }
                drawerLayout.closeDrawers();
                return true;
            }
        });
    }

    private void openBilling() {
        Intent billingIntent = new Intent(this, BillingActivity.class);
        startActivity(billingIntent);
        launchActivity = true;
    }

    /**
     * Does the same as animateSwapButton: it ripples the swap button, not the card, then swaps.
     */
    private void animateSwapCard() {
        Animation rippleAnimation = AnimationUtils.loadAnimation(this, R.anim.ripple_effect);
        swapButton.startAnimation(rippleAnimation);
        swapLanguages();
    }

    private void animateSwapButton() {
        Animation rippleAnimation = AnimationUtils.loadAnimation(this, R.anim.ripple_effect);
        swapButton.startAnimation(rippleAnimation);
        swapLanguages();
    }

    /**
     * Only an empty input gets a list here; non-empty text is handled by onTextChanged.
     */
    private void showSuggestions() {
        String word = searchInput.getText().toString();
        if (word.length() == 0) {
            // empty input: offer the 30 most recent searches
            SearchOptions options = new SearchOptions("", SearchOptions.SortOrder.DATE_DOWN, false, false);
            List<DictEntry> entries = DbHelper.getInstance(this).search(options, "", 30);
            // Dictionary entries are converted to Words keeping name and language, and the
            // drop-down is shown right away.
            List<Word> items = new ArrayList<>();
            for (DictEntry entry : entries) {
                items.add(new Word(entry.getName(), entry.getLangId()));
            }
            suggestionAdapter = new SuggestionAdapter(this, items, true);
            searchInput.setAdapter(suggestionAdapter);
            searchInput.showDropDown();
        }
    }

    public void lookupEntry(Word entry) {
        // Hides the add button and keyboard first; showResults shows the button again only for a
        // non-empty result.
        addFav.hide();
        AppHelper.hideKeyboard(this, searchInput);
        // An id below 1 marks an unresolved word, so it is looked up by name again.
        if (entry.getId() < 1) {
            entry = DictionaryManager.getInstance(this).findEntry(entry.getName(), entry.getLangId());
        }
        List<ResultItem> lookup = DictionaryManager.getInstance(MainActivity.this)
                .findResults(entry);
        // A non-null result is recorded in history and pushed before it is shown, so back
        // navigation can return to it.
        if (lookup != null) {
            DbHelper.getInstance(MainActivity.this)
                    .addHistory(entry);
            resultCache.push(lookup);
            showResults(lookup);
        } else {
            // the word may exist in the other direction's dictionary
            int langId = AppHelper.flipLangId(entry.getLangId());
            Word otherEntry = DictionaryManager.getInstance(MainActivity.this)
                    .findEntry(entry.getName(), langId);
            // When the other direction has the word (id not -1), the not-found card names that
            // language and a toast suggests switching; otherwise a LookupTask on a new thread
            // receives the entry.
            if (otherEntry != null && otherEntry.getId() != -1) {
                notFound.setVisibility(View.VISIBLE);
                final String foundIn = AppHelper.getLangName(MainActivity.this, langId);
                String notFoundStr = "'" + entry.getName() + "' " + getString(R.string.has_translation) + " " + foundIn;
                notFoundText.setText(notFoundStr);
                AppHelper.getInstance(MainActivity.this)
                        .showToast(getString(R.string.translate_another_language));
            } else {
                (new Thread(new LookupTask(MainActivity.this, entry))).start();
            }
            // In both miss cases the drop-down closes and the adapter is emptied, and the back
            // callback's first branch checks that empty adapter to redisplay the cached list.
            searchInput.dismissDropDown();
            resultAdapter.setItems(new ArrayList<ResultItem>());
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        // Only the keyboard's search action is consumed; it returns true even for an empty input,
        // which is then ignored.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String word = searchInput.getText().toString();
            if (!word.isEmpty()) {
                Word entry = new Word(word, AppHelper.getInstance(this).loadLangId());
                searchEntry(entry);
            }
            return true;
        }
        return false;
    }
}
