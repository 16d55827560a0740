/*
 * Backs up the app's "user_data" database to a remote server, restores it from there, and exports
 * the saved categories as a shareable text file. Each public job sets a mode and a running flag,
 * shows progress on the held BackupActivity, and does its network and file work on a new thread.
 * The onBackupFinished and onBackupFailed helpers clear the flag and report back on the UI thread.
 * The database helper is closed before the file is zipped or overwritten, and reopened afterwards.
 * Every job casts the held context to BackupActivity, so that is the only kind of context it
 * accepts.
 */
package app.backup;

import dordelin.alldict.com.base.ui.activity.BackupActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.util.AppSettings;

import data.DbHelper;

import model.DictEntry;
import model.FavoriteEntry;
import model.SearchOptions;

import net.lingala.zip4j.ZipFile;

import util.UserAccount;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.exception.ZipException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class BackupManager
{
    /**
     * Replaced on every getInstance call, so progress and result callbacks go to the context
     * passed most recently.
     */
    private Context m_context;
    private static BackupManager s_instance;

    /**
     * Makes startBackup and startRestore return early while a job runs; only onBackupFinished and
     * onBackupFailed set it back to false.
     */
    private boolean m_running = false;
    /**
     * Set to "backup" by startBackup and exportAsText, and to "restore" by startRestore.
     */
    private String m_mode;

    private BackupManager(Context context) { m_context = context; }

    /**
     * Creates the single instance on first use; later calls keep it but swap in the new context,
     * so a recreated activity receives the callbacks.
     */
    public static BackupManager getInstance(Context context)
    {

        if (s_instance == null)
        {
            s_instance = new BackupManager(context);
        }
        s_instance.m_context = context;

        return s_instance;
    }

    public String getMode()
    {
        return m_mode;
    }

    public boolean isRunning()
    {
        return m_running;
    }

    /**
     * A null file, which zipUserDatabase returns when zipping fails, gives false without any
     * request. Otherwise the result is true only for a 2xx response, and an IOException is printed
     * and counts as failure.
     */
    private boolean uploadBackup(File backupFile)
    {
        if (backupFile == null) {
            return false;
        }

        String uploadUrl = AppSettings.getInstance(m_context).getBackupServer() + "/dict/setData.php";

        // Multipart form with the account mail, the app package and the zipped database
        MultipartBody formBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("mail", UserAccount.getInstance(m_context).getEmail())
                .addFormDataPart("lang", m_context.getApplicationContext().getPackageName())
                .addFormDataPart("backup_zip",
                        backupFile.getName(),
                        RequestBody.create(backupFile,
                                MediaType.parse("application/zip")))
                .build();

        Request request = new Request.Builder().url(uploadUrl).post(formBody).build();
        OkHttpClient client = new OkHttpClient();
        boolean uploaded = false;
        // Try-with-resources closes the response and its body; isSuccessful covers codes 200 to
        // 299.
        try (Response response = client.newCall(request).execute()) {
            uploaded = response.isSuccessful();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The cached zip is removed whether or not the upload succeeded.
        backupFile.delete();
        return uploaded;
    }

    /**
     * Zips and uploads the database on a worker thread, then reports success or failure to the
     * activity.
     */
    public void startBackup()
    {
        if (m_running) {
            return;
        }

        m_mode = "backup";
        m_running = true;
        ((BackupActivity) m_context).showProgress();

        new Thread(() -> {
            try {
                // Closed first so no open connection writes to the file while it is copied into
                // the zip.
                DbHelper.getInstance(m_context).closeDatabase();

                boolean uploaded = uploadBackup(zipUserDatabase());

                // Reopened before the result is reported, whether or not the upload succeeded.
                DbHelper.getInstance(m_context).reopenDatabase();

                if (uploaded) {
                    onBackupFinished(true);
                } else {
                    onBackupFailed();
                }
            } catch (Exception e) {
                e.printStackTrace();
                onBackupFailed();
            }
        }).start();
    }

    /**
     * Downloads the zip stored under the package name and account mail, saves it in the cache
     * directory and extracts its "user_data" entry over the local database. The outcome goes to
     * the callbacks and to the activity result: 102 on success, RESULT_CANCELED otherwise.
     */
    public void startRestore()
    {
        if (m_running) {
            return;
        }
        m_mode = "restore";
        m_running = true;
        ((BackupActivity) m_context).showProgress();

        new Thread(() -> {
            try {
                BufferedInputStream in = null;
                BufferedOutputStream out = null;
                OkHttpClient client = new OkHttpClient();
                String backupRequestUrl = AppSettings.getInstance(m_context).getBackupServer() + "/dict_backup/"
                        + m_context.getApplicationContext().getPackageName()
                        + "/" + UserAccount.getInstance(m_context).getEmail()
                        + ".zip";

                Request downloadRequest = new Request.Builder()
                        .url(backupRequestUrl)
                        .addHeader("User-Agent",
                                "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.0; " +
                                        ".NET CLR 1.1.4322; .NET CLR 2.0.50215;)")
                        .build();

                Response downloadResponse = client.newCall(downloadRequest).execute();

                // Only status 200 counts; any other code closes the response and reports failure.
                if (downloadResponse.code() == 200) {
                    ResponseBody zipBody = downloadResponse.body();
                    if (zipBody != null) {
                        in = new BufferedInputStream(zipBody.byteStream());

                        File downloadedFile = File.createTempFile(
                                "backup",
                                "zip",
                                m_context.getCacheDir());

                        out = new BufferedOutputStream(
                                new FileOutputStream(downloadedFile));

                        // Copies one byte per call, and the buffered streams batch the real reads
                        // and writes. The finally block closes both streams even if copying
                        // throws.
                        try {
                            int i;
                            while ((i = in.read()) != -1) {
                                out.write(i);
                            }
                        } finally {
                            in.close();
                            out.close();
                        }

                        // Closed before extraction overwrites the database file.
                        DbHelper.getInstance(m_context).closeDatabase();

                        String dbName = "user_data";
                        File database = new File(m_context.getDatabasePath(dbName).getAbsolutePath());

                        // Unpack the backed-up database from the downloaded archive into the databases folder
                        boolean restored = false;
                        try {
                            ZipFile zipFile = new ZipFile(downloadedFile);
                            if (database.getParentFile() != null) {
                                // The archive must hold an entry named exactly "user_data";
                                // zipFile names its single entry after the input file, which gives
                                // that name.
                                zipFile.extractFile(dbName, database.getParentFile().toString());
                                restored = true;
                            }
                        } catch (ZipException e) {
                            e.printStackTrace();
                        }

                        if (restored) {
                            onBackupFinished(true);
                        } else {
                            onBackupFailed();
                        }

                        DbHelper.getInstance(m_context).reopenDatabase();

                        Intent returnIntent = new Intent();
                        ((Activity) m_context).setResult(restored ? 102 : Activity.RESULT_CANCELED, returnIntent);

                        zipBody.close();
                    } else {
                        onBackupFailed();
                    }
                } else {
                    downloadResponse.close();
                    onBackupFailed();
                }
            } catch (IOException e) {
                e.printStackTrace();
                onBackupFailed();
            }
        }).start();
    }

    /**
     * Writes every category with its entries to a UTF-16 text file under cache/txts and opens a
     * share chooser for it. It always ends through onBackupFinished(false), so the activity gets
     * onExportFinished even when writing failed.
     */
    public void exportAsText()
    {
        m_running = true;
        m_mode = "backup";
        ((BackupActivity) m_context).showProgress();

        new Thread(() -> {
            try {
                StringBuilder text = new StringBuilder();
                // Puts the separator only between categories, never before the first.
                boolean hasPrevious = false;

                for(FavoriteEntry rubric: DbHelper.getInstance(m_context).getCategories(null)) {
                    if (hasPrevious) {
                        text.append("\n\n");
                    }
                    hasPrevious = true;
                    // Each category becomes a "***name***" header followed by "name | translation"
                    // lines. For categories A and B the text is "***A***\nx |
                    // y\n\n\n***B***\n...", because each entry line ends in a newline and the
                    // separator adds two more.
                    text.append("***").append(rubric.getName()).append("***\n");

                    // Entries are fetched with an empty filter string and the NAME_UP sort order.
                    List<DictEntry> entries = DbHelper.getInstance(m_context).getEntries(
                            rubric,
                            "",
                            new SearchOptions("", SearchOptions.SortOrder.NAME_UP, false, true),
                            new SearchOptions("", SearchOptions.SortOrder.ALL, false, false)
                    );

                    for (DictEntry entry : entries) {
                        text.append(entry.getName()).append(" | ").append(entry.getTranslation()).append("\n");
                    }
                }

                Date date = new Date();
                // Minute precision and the device locale: two exports in the same minute get the
                // same name, and the second overwrites the first.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                String today = df.format(date);
                String filename = m_context.getString(2131886123)
                        + " " + today + ".txt";

                File path;

                try {
                    path = new File(m_context.getCacheDir(), "txts");
                    path.mkdirs();
                    try (FileOutputStream stream = new FileOutputStream(new File(path, filename))) {
                        // Java's UTF-16 encoder writes a byte-order mark before the big-endian
                        // text.
                        stream.write(text.toString().getBytes(StandardCharsets.UTF_16));
                    }

                    File txtFile = new File(new File(m_context.getCacheDir(), "txts"), filename);
                    // getUriForFile throws IllegalArgumentException if cache/txts is not a path
                    // configured for this provider authority; the outer catch prints it.
                    Uri contentUri = FileProvider.getUriForFile(m_context, "dordelin.alldict.arsv.fileprovider", txtFile);

                    if (contentUri != null) {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        // The grant lets the receiving app read the content URI without a
                        // permission of its own.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setDataAndType(contentUri, m_context.getContentResolver().getType(contentUri));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                        m_context.startActivity(Intent.createChooser(shareIntent, "Choose an app"));
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached after success and after caught failures alike.
            onBackupFinished(false);

        }).start();
    }

    /**
     * Returns null instead of throwing, and uploadBackup treats null as a failed backup.
     */
    private File zipUserDatabase()
    {
        String dbName = "user_data";
        File database = new File(m_context.getDatabasePath(dbName).getAbsolutePath());

        try {
            return zipFile(database);
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes input as one zip entry named after the file into cache/<account mail>.zip, copying
     * 2048 bytes at a time.
     */
    private File zipFile(File input) throws IOException
    {
        File outputFile = new File(
                m_context.getCacheDir(),
                UserAccount.getInstance(m_context).getEmail()
                + ".zip");

        // Removes a leftover archive from an earlier run.
        outputFile.delete();

        try (ZipOutputStream output = new ZipOutputStream(
                new BufferedOutputStream(new FileOutputStream(outputFile)))) {
            byte data[] = new byte[2048];
            BufferedInputStream reader = new BufferedInputStream(new FileInputStream(input), 2048);

            int byteCount;
            try {
                output.putNextEntry(new ZipEntry(input.getName()));

                while ((byteCount = reader.read(data, 0, 2048)) != -1) {
                    output.write(data, 0, byteCount);
                }
            } finally {
                reader.close();
            }
        }

        return outputFile;
    }

    /**
     * Clears the running flag on the calling thread, then on the UI thread calls either
     * onTaskFinished(false), the counterpart of the true passed by onBackupFailed, or
     * onExportFinished for the text export.
     */
    private void onBackupFinished(boolean redrawActivity) {
        m_running = false;
        ((BackupActivity) m_context).runOnUiThread(() -> {
            if (redrawActivity) {
                ((BackupActivity) m_context).onTaskFinished(false);
            } else {
                ((BackupActivity) m_context).onExportFinished();
            }
        });

    }

    /**
     * Used by startBackup and startRestore on every failure path, including exceptions.
     */
    private void onBackupFailed() {
        m_running = false;
        ((BackupActivity) m_context).runOnUiThread(() -> ((BackupActivity) m_context).onTaskFinished(true));
    }
}
