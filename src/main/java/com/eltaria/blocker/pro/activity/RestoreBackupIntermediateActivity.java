/*
 * Runs one of two flows and then closes. Backup serializes a new AppSettings into a time-stamped
 * file in the app's private backup directory and remembers its name. Restore lists those files
 * newest first, reads the chosen one and passes it, wrapped in a SettingsProvider, to
 * RestoreBackUpActivity. Any extra value other than "backup", including none, takes the restore
 * path. Failures in either flow show the same file-error toast.
 */
package com.eltaria.blocker.pro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.preferences.AppPreferences;
import com.eltaria.blocker.pro.preferences.AppUtils;
import com.eltaria.blocker.pro.settings.AppSettings;
import com.eltaria.blocker.pro.settings.SettingsProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Started from the settings' backup/restore dialog with extra_type_for_restore_backup "backup"
 * (writes the current settings to a file) or "restore" (lets the user pick a backup file and
 * opens it in RestoreBackUpActivity).
 */
public class RestoreBackupIntermediateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ("backup".equals(getIntent().getStringExtra("extra_type_for_restore_backup"))) {
            backup();
            // Backup shows no screen, so the activity closes at once; the restore path closes from
            // the dialog instead.
            finish();
        } else {
            chooseBackup();
        }
    }

    private File getBackupDir() {
        // Backup and restore both use this folder in private storage, so every file written by
        // backup is offered for restore.
        return new File(getFilesDir(), "backup");
    }

    private void backup() {
        // The fixed-width digits, formatted with Locale.US, make the names sort by time, so a
        // backup written one second after another sorts after it.
        String name = "settings_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".bak";
        File dir = getBackupDir();
        try {
            // If the folder cannot be made, the stream below throws and the error toast is shown.
            dir.mkdirs();
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, name)));
            try {
                out.writeObject(new AppSettings(this, name));
            } finally {
                // finally closes the file even when writeObject throws; the exception still
                // reaches the catch below.
                out.close();
            }
            // The name is stored only after the write has succeeded.
            AppPreferences.setBackupFile(this, name);
            AppUtils.showToast(this, getString(R.string.backup_success_message));
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, getString(R.string.backup_file_error));
        }
    }

    // Newest first: the names carry the time they were written.
    private void chooseBackup() {
        final String[] names = getBackupDir().list();
        // File.list gives null when the folder does not exist yet, which is the case before any
        // backup was made.
        if (names == null || names.length == 0) {
            AppUtils.showToast(this, getString(R.string.no_backup_found));
            finish();
            return;
        }
        // Reverse string order puts the later time stamp first, because the fixed-width digits
        // compare like numbers.
        Arrays.sort(names, Collections.reverseOrder());
        new AlertDialog.Builder(this)
                .setTitle(R.string.choose_backup)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // restore starts the next screen before this one closes; if reading fails,
                        // only the toast is shown.
                        restore(names[which]);
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Dismissing the dialog closes the activity without restoring, so no empty
                        // screen is left behind.
                        finish();
                    }
                })
                .show();
    }

    private void restore(String name) {
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(getBackupDir(), name)));
            try {
                Intent intent = new Intent(this, RestoreBackUpActivity.class);
                // A file that does not hold an AppSettings makes the cast throw, and the catch
                // below reports it.
                intent.putExtra("extra_item_for_restore_backup", new SettingsProvider((AppSettings) in.readObject()));
                startActivity(intent);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, getString(R.string.backup_file_error));
        }
    }
}
