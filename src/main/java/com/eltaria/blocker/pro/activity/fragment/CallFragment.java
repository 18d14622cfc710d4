/*
 * Shows the history of blocked calls and answers the row actions of MessageAdapter. onCreateView
 * builds one adapter, gives it the listener and calls reloadCalls. reloadCalls reads the "call"
 * history, sorts it with AppUtils.HISTORY_COMPARATOR and hands it to the adapter. Call, reply and
 * block act only on rows with a usable number, while delete removes the row and reloads. The name
 * and expand buttons toggle view state that is kept on the HistoryItem itself.
 */
package com.eltaria.blocker.pro.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.adapter.MessageAdapter;
import com.eltaria.blocker.pro.database.DatabaseHelper;
import com.eltaria.blocker.pro.lib.ExpandAnimator;
import com.eltaria.blocker.pro.model.HistoryItem;
import com.eltaria.blocker.pro.preferences.AppUtils;

import java.util.ArrayList;
import java.util.Collections;

/** The blocked-calls history, with the same row actions as the SMS list. */
public class CallFragment extends Fragment {

    private ListView listView;
    private TextView emptyView;
    private MessageAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.call_layout, container, false);
        listView = (ListView) view.findViewById(R.id.call_list_view);
        emptyView = (TextView) view.findViewById(R.id.call_no_contents_textview);
        adapter = new MessageAdapter(getActivity());
        // The listener field is set by its initializer when the fragment is constructed, so it is
        // already non-null here.
        adapter.setActionListener(listener);
        reloadCalls();
        return view;
    }

    public void reloadCalls() {
        // Returns early before onCreateView has run or once the fragment is detached from its
        // activity.
        if (listView == null || getActivity() == null) {
            return;
        }
        ArrayList<HistoryItem> calls = DatabaseHelper.getHistory(getActivity(), "call");
        Collections.sort(calls, AppUtils.HISTORY_COMPARATOR);
        emptyView.setVisibility(calls.isEmpty() ? View.VISIBLE : View.GONE);
        // setMessages only swaps the list; calling setAdapter again is what makes the ListView
        // rebind to it.
        adapter.setMessages(calls);
        listView.setAdapter(adapter);
    }

    /**
     * A number is usable unless it is null, empty or the text "Empty number" in any letter case;
     * for example "EMPTY NUMBER" is rejected.
     */
    private boolean hasNumber(HistoryItem item) {
        return !TextUtils.isEmpty(item.getNumber()) && !item.getNumber().equalsIgnoreCase("Empty number");
    }

    private MessageAdapter.ActionListener listener = new MessageAdapter.ActionListener() {
        @Override
        public void onCallClick(int position, HistoryItem item) {
            if (hasNumber(item)) {
                AppUtils.callNumber(getActivity(), item.getNumber());
            }
        }

        @Override
        public void onDeleteClick(int position, HistoryItem item) {
            // Deletes just this row by its id, then reloads so the positions match the database
            // again.
            DatabaseHelper.deleteHistory(getActivity(), item);
            reloadCalls();
        }

        @Override
        public void onMessageClick(int position, HistoryItem item) {
            if (hasNumber(item)) {
                AppUtils.sendMessage(getActivity(), item.getNumber());
            }
        }

        @Override
        public void onBlockClick(int position, HistoryItem item) {
            if (hasNumber(item)) {
                AppUtils.addToBlockList(getActivity(), item.getNumber(), item.getName(), AppUtils.getDefaultBlockType());
            }
        }

        @Override
        public void onNumberClick(HistoryItem item, TextView numberView) {
            // The flag lives on the HistoryItem, so it survives row recycling, but a reload
            // replaces the items with new ones read from the database.
            item.setNumberVisible(!item.isNumberVisible());
            numberView.setVisibility(item.isNumberVisible() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onExpandClick(HistoryItem item, LinearLayout quickActionView, int position) {
            item.setExpanded(!item.isExpanded());
            if (item.isExpanded()) {
                // The view is made visible before the expand animation starts, while collapsing is
                // left to ExpandAnimator alone.
                quickActionView.setVisibility(View.VISIBLE);
                ExpandAnimator.expand(quickActionView);
            } else {
                ExpandAnimator.collapse(quickActionView);
            }
        }
    };
}
