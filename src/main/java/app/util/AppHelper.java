/*
 * Shared helpers for the app: a two-language pair with id 0 as "ar" and any other id as "sv",
 * stored under "lang_id" in the default shared preferences, plus clipboard copy and paste,
 * centered toasts, keyboard show and hide, dp conversion and quote escaping for search text. The
 * singleton takes its preferences and resources from the first context it is given and caches the
 * language id. Later getInstance calls swap only the context used for toasts, the clipboard and
 * content resolving.
 */
package app.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Locale;

public class AppHelper {
    private static AppHelper sInstance;
    private Context m_context;
    private SharedPreferences m_prefs;
    private Resources m_res;
    /**
     * -1 means not yet loaded; the constructor fills it from preferences and toggleLanguage
     * replaces it.
     */
    private int m_langId = -1;
    private Toast m_toast;

    private AppHelper(Context context) {
        m_prefs = PreferenceManager.getDefaultSharedPreferences(context);
        m_res = context.getResources();
        m_context = context;

        m_langId = loadLangId();
    }

    public static String getAppTag() {
        return "arsv";
    }

    /**
     * 0 maps to 1 and every other value to 0, so an unexpected id such as 5 flips to 0.
     */
    public static int flipLangId(int id) {
        return id == 0
                ? 1
                : 0;
    }

    /**
     * Only id 0 gives "ar"; every other id gives "sv".
     */
    public static String getLangCode(int id) {
        return id == 0
                ? "ar"
                : "sv";
    }

    /**
     * Uses the same split as getLangCode: id 0 takes the first string, every other id the second.
     */
    public static String getLangName(Context context, int id) {
        return id == 0
                ? context.getString(2131886220)
                : context.getString(2131886221);
    }

    public static boolean isValidLang(int id) {
       return true;
    }

    public static boolean isAvailable() {
        return true;
    }

    /**
     * Preferences and resources stay those of the first context; only the stored context is
     * replaced afterwards.
     */
    public static AppHelper getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new AppHelper(context);
        } else {
            sInstance.m_context = context;
        }

        return sInstance;
    }

    /**
     * Doubles single and double quotes, then lowercases with the default locale; for example Don't
     * "Go" becomes don''t ""go"".
     */
    public static String escapeForSearch(String query) {
        return query.replace("'", "''")
                .replace("\"", "\"\"")
                .toLowerCase(Locale.getDefault());
    }

    public static void showKeyboard(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Context context, View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public float dpToPx(float value) {
        // Scales by densityDpi / 160; for example 10 at 480 dpi gives 30 pixels.
        return value * ((float)m_res.getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public void showToast(String text) {
        // The previous toast is cancelled, so rapid calls replace it instead of queueing.
        if(m_toast != null)
            m_toast.cancel();

        m_toast = Toast.makeText(m_context, text, Toast.LENGTH_SHORT);
        m_toast.setGravity(Gravity.CENTER, 0, 0);
        m_toast.show();
    }

    public void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) m_context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("copy", text);

        // The confirmation toast is shown only when the clipboard service is available.
        if(clipboard != null) {
            clipboard.setPrimaryClip(clip);
            showToast(m_context.getString(2131886180));
        }
    }

    public void toggleLanguage()
    {
        // Flips the current id and updates the cached field, so loadLangId returns the new value
        // without reading preferences again.
        m_langId = flipLangId(loadLangId());
        m_prefs.edit().putInt("lang_id", m_langId).apply();
    }

    public String pasteFromClipboard() {
        ClipboardManager clipboard = (ClipboardManager) m_context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard != null ? clipboard.getPrimaryClip() : null;

        if(clip != null) {
            // Only the first item of the clip is read.
            ClipData.Item item = clip.getItemAt(0);
            return readClipItemText(item).toString();
        } else {
            return "";
        }
    }

    public int loadLangId() {
        // Preferences are read only while the cache is -1, and 0 is the default when nothing is
        // stored.
        if(m_langId != -1) {
            return m_langId;
        } else {
            return m_prefs.getInt("lang_id", 0);
        }
    }

    /**
     * Tries the item's plain text first, then the text behind its URI, then its intent as a URI
     * string, and returns "" when none is present.
     */
    private CharSequence readClipItemText(ClipData.Item item) {
        CharSequence text = item.getText();
        if(text != null) {
            return text;
        }

        Uri uri = item.getUri();
        if(uri != null) {
            FileInputStream stream = null;
            try {
                ContentResolver resolver = m_context.getContentResolver();
                stream = resolver.openTypedAssetFileDescriptor(uri, "text/*", null).createInputStream();
                Reader reader = new InputStreamReader(stream, "UTF-8");
                StringBuilder builder = new StringBuilder(128);
                char[] buffer = new char[8192];
                for(;;) {
                    int len = reader.read(buffer);
                    if(len > 0) {
                        builder.append(buffer, 0, len);
                    } else {
                        return builder.toString();
                    }
                }

            } catch(FileNotFoundException ignored) {
                // If no text form can be opened, the URI string itself is returned; other read
                // errors return the exception's text.
                return uri.toString();
            } catch(IOException e) {
                return e.toString();
            } finally {
                if(stream != null) {
                    try {
                        stream.close();
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        Intent intent = item.getIntent();
        if(intent != null) {
            return intent.toUri(Intent.URI_INTENT_SCHEME);
        }

        return "";
    }
}
