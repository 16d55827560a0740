/*
 * Singleton access to the app's preference values, read and written through the default shared
 * preferences so that this class and the settings screen use the same keys. Each getter reads the
 * preferences again and supplies its own default, and the setters write with apply().
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The app's settings, kept in the default preferences that the settings screen writes.
 */
public class AppSettings {
    /**
     * Built on the first getInstance call from the application context, so the singleton holds no
     * activity.
     */
    private static AppSettings sInstance;
    private final Context m_context;

    private AppSettings(Context context) {
        m_context = context;
    }

    public static synchronized AppSettings getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppSettings(context.getApplicationContext());
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(m_context);
    }

    public boolean isAutoFocus() {
        return prefs().getBoolean("auto_focus", true);
    }

    public boolean isSelectAllVisible() {
        return prefs().getBoolean("select_all", false);
    }

    public boolean isAdFree() {
        return prefs().getBoolean("ad_free", false);
    }

    public void setAdFree(boolean adFree) {
        // apply() writes to disk in the background, but a read right after it already sees the new
        // value in memory.
        prefs().edit().putBoolean("ad_free", adFree).apply();
    }

    public boolean isRated() {
        return prefs().getBoolean("rated", false);
    }

    public void setRated(boolean rated) {
        prefs().edit().putBoolean("rated", rated).apply();
    }

    /** The backup server's base address. */
    public String getBackupServer() {
        // The default is used only while nothing is stored under backup_server.
        return prefs().getString("backup_server", "https://203.0.113.10");
    }
}
