/*
 * Wires three buttons to BackupManager: backup, restore and export as text. The activity keeps a
 * progress view that showProgress reveals and that onTaskFinished and onExportFinished hide again.
 * onTaskFinished also shows a toast for success or failure, while onExportFinished only hides the
 * view.
 */
package dordelin.alldict.com.base.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.backup.BackupManager;
import app.util.AppHelper;
import dordelin.alldict.com.base.R;

/**
 * Backs the user's data up to the server, restores it from there, or exports the favourites as
 * text, through BackupManager.
 */
public class BackupActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Found in onCreate; the public callbacks below use it, so they must run after onCreate and on
     * the UI thread, since they change view visibility.
     */
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        progress = findViewById(R.id.progress);
        findViewById(R.id.button_backup).setOnClickListener(this);
        findViewById(R.id.button_restore).setOnClickListener(this);
        findViewById(R.id.button_export).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        BackupManager manager = BackupManager.getInstance(this);
        if (id == R.id.button_backup) {
            manager.startBackup();
        } else if (id == R.id.button_restore) {
            manager.startRestore();
        } else {
            manager.exportAsText();
        }
    }

    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    public void onTaskFinished(boolean failed) {
        progress.setVisibility(View.GONE);
        AppHelper.getInstance(this).showToast(getString(failed ? R.string.task_failed : R.string.task_done));
    }

    /**
     * Unlike onTaskFinished, shows no toast.
     */
    public void onExportFinished() {
        progress.setVisibility(View.GONE);
    }
}
