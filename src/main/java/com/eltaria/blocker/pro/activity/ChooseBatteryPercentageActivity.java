/*
 * Shows the battery levels from a string array as a single-choice list with the stored position
 * checked. A tap saves the level and its position and closes with RESULT_OK.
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

/**
 * Lists the battery levels below which everything is blocked. A tap stores the level and its
 * position and returns RESULT_OK (request 705).
 */
public class ChooseBatteryPercentageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_list_layout);
		((TextView) findViewById(R.id.title_textview)).setText(R.string.battery_percentage);
		findViewById(R.id.title_bar_view).setBackgroundColor(ThemeManager.getInstance().getTitleBarColor(this, -1));
		findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing here never calls setResult, so the caller gets RESULT_CANCELED.
				finish();
			}
		});
		// Array index and list position match, so the click handler can read the tapped level
		// straight from this array.
		final String[] percentages = getResources().getStringArray(R.array.battery_percentages);
		String[] items = new String[percentages.length];
		for (int i = 0; i < percentages.length; i++) {
			// Each level goes into the below_battery format and gets a percent sign; a level of 20
			// is shown as that text followed by "20%".
			items[i] = String.format(getString(R.string.below_battery), percentages[i]) + "%";
		}
		ListView listView = (ListView) findViewById(R.id.choose_listview);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, items));
		// The saved position marks the row chosen earlier, because rows are built in array order.
		listView.setItemChecked(AppPreferences.getBatteryPercentagePosition(this), true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The level is stored for use, and the position is stored so this list can mark
				// the same row next time.
				AppPreferences.setBatteryPercentage(ChooseBatteryPercentageActivity.this, percentages[position]);
				AppPreferences.setBatteryPercentagePosition(ChooseBatteryPercentageActivity.this, position);
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
