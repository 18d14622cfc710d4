/*
 * Builds a multiple-choice list of countries from CountryList and ticks the ones marked selected.
 * On Done it saves the ticked names and dial codes, in list order, and returns RESULT_OK. Both
 * lists are filled in the same loop, so the i-th name and the i-th code always belong to one
 * country. Back closes without a result.
 */
package com.eltaria.blocker.pro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.theme.ThemeManager;
import com.eltaria.blocker.pro.model.Country;
import com.eltaria.blocker.pro.preferences.AppPreferences;
import com.eltaria.blocker.pro.preferences.AppUtils;
import com.eltaria.blocker.pro.theme.CountryList;

import java.util.ArrayList;

/**
 * Multi-select list of the countries in R.string.countries_code, with the stored ones ticked.
 * Done writes the '#'-joined names and dial codes and returns RESULT_OK (request 706); with
 * nothing ticked both are stored empty.
 */
public class ChooseCountryCodeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_country_layout);
		((TextView) findViewById(R.id.title_textview)).setText(R.string.choose_country);
		findViewById(R.id.title_bar_view).setBackgroundColor(ThemeManager.getInstance().getTitleBarColor(this, -1));
		findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves without setResult, so nothing is stored and the caller sees
				// RESULT_CANCELED.
				finish();
			}
		});
		ArrayList<Country> loaded = CountryList.create().loadCountries(this);
		// A null from loadCountries becomes an empty list, so the screen shows no rows and Done
		// stores empty values.
		final ArrayList<Country> countries = loaded != null ? loaded : new ArrayList<Country>();
		ArrayList<String> items = new ArrayList<String>();
		for (Country country : countries) {
			// Each row reads as the name followed by the dial code in brackets.
			items.add(country.getName() + " (" + country.getDialCode() + ")");
		}
		final ListView listView = (ListView) findViewById(R.id.choose_listview);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, items));
		// Indices line up because items was built from countries in the same order.
		for (int i = 0; i < countries.size(); i++) {
			listView.setItemChecked(i, countries.get(i).isSelected());
		}
		findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> names = new ArrayList<String>();
				ArrayList<String> codes = new ArrayList<String>();
				for (int i = 0; i < countries.size(); i++) {
					// The checked state is read from the list view, not from Country.isSelected,
					// so the user's taps are what count.
					if (listView.isItemChecked(i)) {
						names.add(countries.get(i).getName());
						codes.add(countries.get(i).getDialCode());
					}
				}
				// Names and codes are written as two joined strings whose entries match by
				// position.
				AppPreferences.setCountryName(ChooseCountryCodeActivity.this, AppUtils.joinList(names));
				AppPreferences.setCountryCode(ChooseCountryCodeActivity.this, AppUtils.joinList(codes));
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
