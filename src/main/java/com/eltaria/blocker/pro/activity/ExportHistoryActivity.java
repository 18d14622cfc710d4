/*
 * Writes one line per history item of the requested type to a file in the app's external files
 * directory. It then shows a toast with the file path, or a failure message, and finishes without
 * showing a layout.
 */
package com.eltaria.blocker.pro.activity;

import android.app.Activity;
import android.os.Bundle;

import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.database.DatabaseHelper;
import com.eltaria.blocker.pro.model.HistoryItem;
import com.eltaria.blocker.pro.preferences.AppUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;

/** Writes the history named by the "export_type" extra ("call" or "message") to a file and says where. */
public class ExportHistoryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra("export_type");
        // The type is put into the file name, so "call" gives blocked_call_history.csv; FileWriter
        // truncates an existing file, so each export replaces the last one.
        File file = new File(getExternalFilesDir(null), "blocked_" + type + "_history.csv");
        try {
            FileWriter writer = new FileWriter(file);
            for (HistoryItem item : DatabaseHelper.getHistory(this, type)) {
                // Fields are date, number, name and body, separated by commas; the date is
                // Date.toString of the stored time.
                writer.write(new Date(item.getTime()) + "," + item.getNumber() + "," + item.getName() + ","
                        + item.getBody() + "\n");
            }
            writer.close();
            AppUtils.showToast(this, getString(R.string.home_export_done, file.getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, getString(R.string.home_export_failed));
        }
        finish();
    }
}
