package com.eltaria.blocker.pro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.theme.ThemeManager;
import com.eltaria.blocker.pro.preferences.AppPreferences;

/**
 * Turns schedule blocking on or off with its start and end hours. Save stores them, sends
 * SCHEDULE_ENABLED (SettingsActivity ticks its box from it) and returns RESULT_OK (request 602).
 */
public class ScheduleActivity extends Activity {

	// The hours sit in the app's preference file beside is_schedule_blocking_on.
	private static final String PREFS_NAME = "spamcallblocker_pref";
	private static final String KEY_START_HOUR = "schedule_start_hour";
	private static final String KEY_END_HOUR = "schedule_end_hour";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_layout);
		((TextView) findViewById(R.id.title_textview)).setText(R.string.schedule);
		findViewById(R.id.title_bar_view).setBackgroundColor(ThemeManager.getInstance().getTitleBarColor(this, -1));
		findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final SharedPreferences pref = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final CheckBox scheduleCheckBox = (CheckBox) findViewById(R.id.schedule_checkbox);
		final NumberPicker startPicker = (NumberPicker) findViewById(R.id.start_hour_picker);
		final NumberPicker endPicker = (NumberPicker) findViewById(R.id.end_hour_picker);
		startPicker.setMinValue(0);
		startPicker.setMaxValue(23);
		endPicker.setMinValue(0);
		endPicker.setMaxValue(23);
		// Opened from the schedule box or row, so it starts ticked.
		scheduleCheckBox.setChecked(true);
		startPicker.setValue(pref.getInt(KEY_START_HOUR, 22));
		endPicker.setValue(pref.getInt(KEY_END_HOUR, 7));
		findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pref.edit().putInt(KEY_START_HOUR, startPicker.getValue())
						.putInt(KEY_END_HOUR, endPicker.getValue()).commit();
				AppPreferences.setScheduleBlockingOn(ScheduleActivity.this, scheduleCheckBox.isChecked());
				sendBroadcast(new Intent("callblocker.intent.action.SCHEDULE_ENABLED"));
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
