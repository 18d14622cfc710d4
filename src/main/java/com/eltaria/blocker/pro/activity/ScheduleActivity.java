/*
 * Fills two hour pickers, bounded 0 through 23, with the stored hours, and writes the picker
 * values and the check box state only when Save is tapped. Leaving by back changes none of the
 * stored values.
 */
package com.eltaria.blocker.pro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.theme.ThemeManager;
import com.eltaria.blocker.pro.preferences.AppPreferences;

/**
 * Turns schedule blocking on or off with its start and end hours. Save stores them and sends
 * SCHEDULE_ENABLED (SettingsActivity ticks its box from it). It returns RESULT_OK however it closes,
 * so SettingsActivity rereads the stored flag (request 602).
 */
public class ScheduleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_layout);
		setResult(RESULT_OK);
		((TextView) findViewById(R.id.title_textview)).setText(R.string.schedule);
		findViewById(R.id.title_bar_view).setBackgroundColor(ThemeManager.getInstance().getTitleBarColor(this, -1));
		findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final CheckBox scheduleCheckBox = (CheckBox) findViewById(R.id.schedule_checkbox);
		final NumberPicker startPicker = (NumberPicker) findViewById(R.id.start_hour_picker);
		final NumberPicker endPicker = (NumberPicker) findViewById(R.id.end_hour_picker);
		// The bounds are set before the stored hours are applied below, so those values fall
		// within the picker's range.
		startPicker.setMinValue(0);
		startPicker.setMaxValue(23);
		endPicker.setMinValue(0);
		endPicker.setMaxValue(23);
		// Opened from the schedule box or row, so it starts ticked.
		scheduleCheckBox.setChecked(true);
		startPicker.setValue(AppPreferences.getScheduleStartHour(this));
		endPicker.setValue(AppPreferences.getScheduleEndHour(this));
		findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppPreferences.setScheduleStartHour(ScheduleActivity.this, startPicker.getValue());
				AppPreferences.setScheduleEndHour(ScheduleActivity.this, endPicker.getValue());
				// Saving with the box unticked turns blocking off but still keeps the chosen
				// hours.
				AppPreferences.setScheduleBlockingOn(ScheduleActivity.this, scheduleCheckBox.isChecked());
				// Sent only after the new values are stored, so a receiver reads the updated
				// settings.
				sendBroadcast(new Intent("callblocker.intent.action.SCHEDULE_ENABLED"));
				finish();
			}
		});
	}
}
