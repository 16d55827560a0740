/*
 * Hosts a preference fragment, filled from R.xml.preferences, as the activity's whole content.
 */
package dordelin.alldict.com.base.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;

import dordelin.alldict.com.base.R;

/**
 * The settings read by AppSettings, and the way to the backup screen.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Must stay public and static so the fragment manager can recreate it through its no-argument
     * constructor.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // commitNow attaches the fragment before onCreate returns; replace on android.R.id.content
        // swaps in a fresh fragment on recreation instead of stacking a second one.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commitNow();
    }
}
