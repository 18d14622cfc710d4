/*
 * Builds matching lists of stored values and shown titles, starting with "Default" and then every
 * notification tone that RingtoneManager lists. The titles are shown as a single-choice list. A
 * tap stores the value at the same position, together with the position, and returns RESULT_OK.
 * Entries are always appended to both lists together, so one list position indexes both.
 */
package com.eltaria.blocker.pro.activity;

import android.app.Activity;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.theme.ThemeManager;
import com.eltaria.blocker.pro.preferences.AppPreferences;

import java.util.ArrayList;

/**
 * Lists "Default" and the device's notification tones. A tap stores "Default" or the tone's uri
 * with its position and returns RESULT_OK (request 504); SettingsActivity shows it through
 * AppUtils.getToneTitle.
 */
public class NotificationToneActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_list_layout);
		((TextView) findViewById(R.id.title_textview)).setText(R.string.notification_tone);
		findViewById(R.id.title_bar_view).setBackgroundColor(ThemeManager.getInstance().getTitleBarColor(this, -1));
		findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final ArrayList<String> tones = new ArrayList<String>();
		ArrayList<String> titles = new ArrayList<String>();
		// The literal "Default" is stored in place of a uri and always sits at position 0.
		tones.add("Default");
		titles.add("Default");
		try {
			RingtoneManager manager = new RingtoneManager(this);
			manager.setType(RingtoneManager.TYPE_NOTIFICATION);
			Cursor cursor = manager.getCursor();
			while (cursor.moveToNext()) {
				// getRingtoneUri takes the cursor's position, so the uri matches the title read
				// from the same row.
				tones.add(manager.getRingtoneUri(cursor.getPosition()).toString());
				titles.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
			}
		} catch (Exception e) {
			// No tone provider: only "Default" is offered.
			e.printStackTrace();
		}
		ListView listView = (ListView) findViewById(R.id.choose_listview);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, titles));
		// The row to mark is chosen by the saved position, not by the saved uri.
		listView.setItemChecked(AppPreferences.getNotificationTonePosition(this), true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The uri string, or "Default", is stored, and the position is stored so this list
				// can mark the row next time.
				AppPreferences.setNotificationTone(NotificationToneActivity.this, tones.get(position));
				AppPreferences.setNotificationTonePosition(NotificationToneActivity.this, position);
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
