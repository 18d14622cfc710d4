/*
 * Shows the date patterns from a string array as a single-choice list with the stored position
 * checked. A tap saves the pattern and its position and closes with RESULT_OK, while back closes
 * with no result.
 */
package com.eltaria.blocker.pro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.theme.ThemeManager;
import com.eltaria.blocker.pro.preferences.AppPreferences;
import com.eltaria.blocker.pro.preferences.AppUtils;

/**
 * Lists the date patterns, each with today's date in it. A tap stores the pattern and its
 * position and returns RESULT_OK (request 105 in SettingsActivity).
 */
public class ChooseDateFormatActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_list_layout);
		((TextView) findViewById(R.id.title_textview)).setText(R.string.date_format);
		findViewById(R.id.title_bar_view).setBackgroundColor(ThemeManager.getInstance().getTitleBarColor(this, -1));
		findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final String[] formats = getResources().getStringArray(R.array.date_formats);
		String[] items = new String[formats.length];
		for (int i = 0; i < formats.length; i++) {
			// Each row shows the pattern and today's date written in it, so the user sees the
			// output before choosing.
			items[i] = formats[i] + " - " + AppUtils.formatCurrentDate(formats[i]);
		}
		ListView listView = (ListView) findViewById(R.id.choose_listview);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, items));
		// The stored position marks the earlier choice because rows follow the array order.
		listView.setItemChecked(AppPreferences.getDateFormatPosition(this), true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pattern is stored for use, and its position is stored so this list can mark
				// the row next time.
				AppPreferences.setDateFormat(ChooseDateFormatActivity.this, formats[position]);
				AppPreferences.setDateFormatPosition(ChooseDateFormatActivity.this, position);
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
