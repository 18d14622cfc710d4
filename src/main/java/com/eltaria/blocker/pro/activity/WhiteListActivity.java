/*
 * Shows the white list entries from DatabaseHelper in an ArrayAdapter. After every add or remove
 * it reloads the whole list from the database, so the screen follows the stored data instead of
 * in-memory edits. A row shows the name and number, or only the number when the name is empty.
 */
package com.eltaria.blocker.pro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.theme.ThemeManager;
import com.eltaria.blocker.pro.database.DatabaseHelper;
import com.eltaria.blocker.pro.model.CallEntry;

import java.util.ArrayList;

/**
 * Shows the white list entries; Add stores the typed number and each row's Remove deletes it.
 */
public class WhiteListActivity extends Activity {

	/**
	 * Created in onCreate before any listener that reloads it can fire.
	 */
	private ArrayAdapter<CallEntry> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whitelist_layout);
		((TextView) findViewById(R.id.title_textview)).setText(R.string.whitelist);
		findViewById(R.id.title_bar_view).setBackgroundColor(ThemeManager.getInstance().getTitleBarColor(this, -1));
		findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new ArrayAdapter<CallEntry>(this, R.layout.whitelist_row, R.id.number_textview,
				new ArrayList<CallEntry>()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The base adapter handles recycling and binds the entry's toString into
				// number_textview; that text is replaced on the next line.
				View row = super.getView(position, convertView, parent);
				final CallEntry entry = getItem(position);
				((TextView) row.findViewById(R.id.number_textview)).setText(TextUtils.isEmpty(entry.getName())
						? entry.getNumber() : entry.getName() + " " + entry.getNumber());
				// The listener is set again on every bind, so a recycled row removes the entry it
				// shows now, not the one it showed before.
				row.findViewById(R.id.remove_button).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DatabaseHelper.removeWhiteEntry(WhiteListActivity.this, entry.getNumber());
						// Removal is followed by a full reload instead of removing the item from
						// the adapter.
						loadWhiteList();
					}
				});
				return row;
			}
		};
		((ListView) findViewById(R.id.whitelist_listview)).setAdapter(adapter);
		final EditText numberEditText = (EditText) findViewById(R.id.number_edittext);
		findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spaces around the number are dropped and blank input adds nothing; the name is
				// stored empty, so the new row shows only the number.
				String number = numberEditText.getText().toString().trim();
				if (!TextUtils.isEmpty(number)) {
					DatabaseHelper.addWhiteEntry(WhiteListActivity.this, number, "");
					numberEditText.setText("");
					loadWhiteList();
				}
			}
		});
		loadWhiteList();
	}

	private void loadWhiteList() {
		// Clearing first keeps rows from repeating on each reload.
		adapter.clear();
		adapter.addAll(DatabaseHelper.getWhiteList(this));
	}
}
