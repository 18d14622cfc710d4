/*
 * Lists distinct phone numbers from a content provider as tickable rows and adds the ticked ones
 * to the block list. onCreate starts a LoadTask that calls the overridable loadRows off the main
 * thread. onPostExecute stores the rows and a ticked array of the same size. onLoadCompleted
 * returns early until both the rows and the list view exist, and it is also called at the end of
 * onCreateView, so it works whichever of the two is ready first. Subclasses change only
 * getTabIndex and loadRows. The add button gathers ticks from every page of this type in the
 * fragment manager.
 */
package com.eltaria.blocker.pro.activity;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltaria.blocker.pro.ProgressListener;
import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.common.Constants.TabType;
import com.eltaria.blocker.pro.preferences.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Page of WordSeriesActivity listing the numbers of the call log. The other pages extend it and
 * only read another source. Rows are {number, name}; ticked rows of every page are added to the
 * block list by the add button.
 */
public class CallLogsActivity extends Fragment {

	/**
	 * Null until LoadTask finishes; ticked is created with the same length at the same moment, so
	 * index i of both arrays refers to one row.
	 */
	private ArrayList<String[]> rows;
	private boolean[] ticked;
	/**
	 * Holds the last value given to updateTotalCount, so a view created later still labels the
	 * button with it.
	 */
	private int totalCount;
	private ListView listView;
	private TextView emptyView;
	private ProgressBar progressBar;
	private Button addButton;
	private BaseAdapter adapter;

	protected int getTabIndex() {
		return TabType.TAB_CALL_LOGS.getIndex();
	}

	protected ArrayList<String[]> loadRows(Context context) {
		return readRows(context, CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER,
				CallLog.Calls.CACHED_NAME, CallLog.Calls.DEFAULT_SORT_ORDER);
	}

	// Reads distinct numbers from a provider; a missing source gives an empty list.
	protected static ArrayList<String[]> readRows(Context context, Uri uri, String numberColumn,
			String nameColumn, String sortOrder) {
		ArrayList<String[]> list = new ArrayList<String[]>();
		HashSet<String> seen = new HashSet<String>();
		// With no name column only the number is queried, so column 1 is never read.
		String[] projection = nameColumn == null ? new String[] { numberColumn }
				: new String[] { numberColumn, nameColumn };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, sortOrder);
		if (cursor == null)
			return list;
		while (cursor.moveToNext()) {
			String number = cursor.getString(0);
			String name = nameColumn == null ? null : cursor.getString(1);
			// Empty numbers are skipped, and seen.add returns false for a repeat, so only the
			// first row in sort order is kept, with that row's name; three calls from one number
			// give one row.
			if (!TextUtils.isEmpty(number) && seen.add(number)) {
				// A null name is stored as an empty string so the adapter's isEmpty test shows the
				// number alone.
				list.add(new String[] { number, name == null ? "" : name });
			}
		}
		cursor.close();
		return list;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The load starts before any view exists; the application context is what the background
		// query uses.
		new LoadTask(getActivity().getApplicationContext()).execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_number_page_layout, container, false);
		listView = (ListView) view.findViewById(R.id.add_number_list);
		emptyView = (TextView) view.findViewById(R.id.add_number_empty);
		progressBar = (ProgressBar) view.findViewById(R.id.add_number_progress);
		addButton = (Button) view.findViewById(R.id.add_number_button);
		adapter = new RowAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// A position indexes ticked directly; the list has rows only after ticked was
				// created to match them.
				ticked[position] = !ticked[position];
				adapter.notifyDataSetChanged();
				// the screen updates this tab's badge and every page's total
				if (getActivity() instanceof ProgressListener) {
					((ProgressListener) getActivity()).onProgress(getTabIndex(), getTickedCount());
				}
			}
		});
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addTickedNumbers();
			}
		});
		// Both calls apply state that may have arrived before this view existed: the stored total,
		// and the rows if loading has already finished.
		updateTotalCount(totalCount);
		onLoadCompleted();
		return view;
	}

	private int getTickedCount() {
		int count = 0;
		// Gives zero while ticked is still null.
		for (int i = 0; ticked != null && i < ticked.length; i++) {
			if (ticked[i])
				count++;
		}
		return count;
	}

	// Adds what is ticked on every page, each number once, then closes the screen.
	private void addTickedNumbers() {
		FragmentActivity activity = getActivity();
		LinkedHashMap<String, String> numbers = new LinkedHashMap<String, String>();
		// Every attached page of this class or a subclass, this one included, contributes; the
		// LinkedHashMap keeps first-seen order, and a number ticked on two pages keeps the name
		// from the first page.
		for (Fragment page : getFragmentManager().getFragments()) {
			if (page instanceof CallLogsActivity) {
				CallLogsActivity logs = (CallLogsActivity) page;
				for (int i = 0; logs.ticked != null && i < logs.ticked.length; i++) {
					if (logs.ticked[i] && !numbers.containsKey(logs.rows.get(i)[0])) {
						numbers.put(logs.rows.get(i)[0], logs.rows.get(i)[1]);
					}
				}
			}
		}
		// With nothing ticked on any page, the screen stays open and nothing is written.
		if (numbers.isEmpty())
			return;
		for (Map.Entry<String, String> entry : numbers.entrySet()) {
			// Each distinct number is added once with the default block type.
			AppUtils.addToBlockList(activity, entry.getKey(), entry.getValue(), AppUtils.getDefaultBlockType());
		}
		activity.finish();
	}

	public void updateTotalCount(int count) {
		totalCount = count;
		if (addButton != null) {
			// A total of 3 shows as the add label followed by " (3)"; before onCreateView the
			// value is only stored.
			addButton.setText(getString(R.string.add) + " (" + count + ")");
		}
	}

	public void onLoadCompleted() {
		if (rows == null || listView == null)
			return;
		progressBar.setVisibility(View.GONE);
		emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	private class RowAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rows == null ? 0 : rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; only when there is none is the row layout inflated.
			CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
					: LayoutInflater.from(parent.getContext()).inflate(R.layout.add_number_row, parent,
							false));
			String[] item = rows.get(position);
			// A row shows the name above the number, or only the number when the name is empty.
			row.setText(TextUtils.isEmpty(item[1]) ? item[0] : item[1] + "\n" + item[0]);
			row.setChecked(ticked[position]);
			return row;
		}
	}// end RowAdapter class

	private class LoadTask extends AsyncTask<Void, Void, ArrayList<String[]>> {

		private final Context context;

		LoadTask(Context context) {
			this.context = context;
		}

		@Override
		protected ArrayList<String[]> doInBackground(Void... params) {
			return loadRows(context);
		}

		@Override
		protected void onPostExecute(ArrayList<String[]> result) {
			rows = result;
			// Every tick is cleared whenever rows load, and the array is sized to the new list.
			ticked = new boolean[result.size()];
			// the screen closes its loading dialog and tells every page it has created
			if (getActivity() instanceof ProgressListener) {
				((ProgressListener) getActivity()).onProgress(getTabIndex(), 0);
				((ProgressListener) getActivity()).onCompleted();
			}
		}
	}// end LoadTask class

}// end CallLogsActivity class
