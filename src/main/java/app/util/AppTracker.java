/*
 * Each construction of an AppTracker adds one to a launch counter kept in the default preferences.
 * On every RATE_EVERY-th launch, while the app is not marked rated, it shows a dialog that offers
 * to open the app's store page. Accepting opens that page and marks the app rated, which stops
 * later prompts; cancelling leaves it unrated, so the prompt comes back RATE_EVERY launches later.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import dordelin.alldict.com.base.R;

/**
 * Counts the launches and, every RATE_EVERY launches while the app is not rated, offers to rate it.
 */
public class AppTracker {
    static final int RATE_EVERY = 10;

    public AppTracker(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int launches = prefs.getInt("launch_count", 0) + 1;
        prefs.edit().putInt("launch_count", launches).apply();
        // With RATE_EVERY at 10, launches 10, 20 and 30 prompt, while launch 15 does not.
        if (launches % RATE_EVERY == 0 && !AppSettings.getInstance(context).isRated()) {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.rate_question)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                        AppSettings.getInstance(context).setRated(true);
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }
}
