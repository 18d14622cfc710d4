/*
 * Shows the stored block list, lets the user remove entries, and opens the add-number screen.
 * onCreateView wires each floating-menu button to start WordSeriesActivity with a boolean extra
 * naming the tab to open, then calls reloadBlackList. reloadBlackList reads every block-list row
 * from DatabaseHelper and installs a fresh adapter. Each row's remove button deletes that number
 * and calls reloadBlackList again, so the list shown always follows the database.
 */
package com.eltaria.blocker.pro.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.activity.WordSeriesActivity;
import com.eltaria.blocker.pro.database.DatabaseHelper;
import com.eltaria.blocker.pro.model.CallEntry;
import com.eltaria.blocker.pro.preferences.AppUtils;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;

/** The block list: what is stored, a remove button per entry and a menu to add numbers. */
public class BlackListFragment extends Fragment {

    // Each add button opens WordSeriesActivity on the tab its extra names.
    private static final int[] ADD_BUTTONS = {R.id.blacklist_add_unknown_button, R.id.blacklist_add_call_button,
            R.id.blacklist_add_contacts_button, R.id.blacklist_add_sms_button};
    /**
     * Paired with ADD_BUTTONS by index, and the loop reads this array with ADD_BUTTONS' indices,
     * so both arrays must keep the same length and order.
     */
    private static final String[] ADD_EXTRAS = {"add_number_unknown_tab", "add_number_call_tab",
            "add_number_contacts_tab", "add_number_sms_tab"};

    private ListView listView;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.blacklist_layout, container, false);
        listView = (ListView) view.findViewById(R.id.blacklist_list_view);
        emptyView = (TextView) view.findViewById(R.id.blacklist_no_contents_textview);
        final FloatingActionMenu menu = (FloatingActionMenu) view.findViewById(R.id.blacklist_floatingmenu);
        for (int i = 0; i < ADD_BUTTONS.length; i++) {
            // Copied into a final local so each listener keeps its own extra rather than sharing
            // the loop variable.
            final String extra = ADD_EXTRAS[i];
            view.findViewById(ADD_BUTTONS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.closeMenu(menu);
                    startActivity(new Intent(getActivity(), WordSeriesActivity.class).putExtra(extra, true));
                }
            });
        }
        reloadBlackList();
        return view;
    }

    public void reloadBlackList() {
        // This may be called before onCreateView has set the views, or while the fragment is
        // detached; in both cases nothing is read or shown.
        if (listView == null || getActivity() == null) {
            return;
        }
        final ArrayList<CallEntry> entries = DatabaseHelper.getBlockList(getActivity());
        emptyView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
        // A new adapter is built on every reload instead of updating the old one, so the list
        // holds exactly the rows just read.
        listView.setAdapter(new ArrayAdapter<CallEntry>(getActivity(), R.layout.blacklist_list_item, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so every bound text and the remove listener are reset for the
                // entry at this position.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.blacklist_list_item, parent, false);
                }
                final CallEntry entry = getItem(position);
                ((TextView) convertView.findViewById(R.id.blacklist_name_textview)).setText(entry.getName());
                ((TextView) convertView.findViewById(R.id.blacklist_number_textview)).setText(entry.getNumber());
                convertView.findViewById(R.id.blacklist_remove_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes every block-list row with this number string, then rebuilds the
                        // list from the database.
                        DatabaseHelper.removeBlockEntry(getActivity(), entry.getNumber());
                        reloadBlackList();
                    }
                });
                return convertView;
            }
        });
    }
}
