/*
 * Binds blocked-call or blocked-SMS history items to rows and forwards every button press to a
 * single ActionListener. The owner sets the listener and the list, then installs the adapter.
 * getView fills each recycled row from its HistoryItem, including the expanded and number-visible
 * flags stored on the item. It also rebinds all click handlers so they carry the current item and
 * position. The adapter changes no data itself; the listener decides what each action does.
 */
package com.eltaria.blocker.pro.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.model.HistoryItem;
import com.eltaria.blocker.pro.preferences.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/** Rows of blocked-call or blocked-SMS history, each with its quick actions. */
public class MessageAdapter extends BaseAdapter {

    /**
     * Callbacks for the row buttons, where position is the row's index in the current list.
     */
    public interface ActionListener {
        void onCallClick(int position, HistoryItem msg);

        void onDeleteClick(int position, HistoryItem msg);

        void onMessageClick(int position, HistoryItem msg);

        void onBlockClick(int position, HistoryItem msg);

        void onNumberClick(HistoryItem item, TextView numberView);

        void onExpandClick(HistoryItem item, LinearLayout quickActionView, int position);
    }

    private Context context;
    private ArrayList<HistoryItem> messages = new ArrayList<HistoryItem>();
    private ActionListener actionListener;

    public MessageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Set this before rows can be clicked, because every handler calls the listener directly.
     */
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setMessages(ArrayList<HistoryItem> messages) {
        // Replaces the list without notifying, so the owner must then call notifyDataSetChanged or
        // reinstall the adapter, as CallFragment does with setAdapter.
        this.messages = messages;
    }

    public HistoryItem getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.history_list_item, parent, false);
        }
        final HistoryItem item = messages.get(position);
        TextView nameView = (TextView) convertView.findViewById(R.id.history_name_textview);
        final TextView numberView = (TextView) convertView.findViewById(R.id.history_number_textview);
        TextView bodyView = (TextView) convertView.findViewById(R.id.history_body_textview);
        TextView timeView = (TextView) convertView.findViewById(R.id.history_time_textview);
        final LinearLayout quickActionView = (LinearLayout) convertView.findViewById(R.id.history_quick_action_view);

        // Shows the number in the title when the name is null or empty.
        nameView.setText(TextUtils.isEmpty(item.getName()) ? item.getNumber() : item.getName());
        // Status "unread" makes the title bold, and every other status, including null, is drawn
        // normal; a recycled row needs this reset.
        nameView.setTypeface(null, "unread".equals(item.getStatus()) ? Typeface.BOLD : Typeface.NORMAL);
        numberView.setText(item.getNumber());
        numberView.setVisibility(item.isNumberVisible() ? View.VISIBLE : View.GONE);
        bodyView.setText(item.getBody());
        // The body line collapses when the body is null or empty.
        bodyView.setVisibility(TextUtils.isEmpty(item.getBody()) ? View.GONE : View.VISIBLE);
        // The user's date pattern from AppPreferences is extended with " HH:mm", so the time of
        // day follows the date in 24-hour form; for example 9:05 pm shows as 21:05.
        timeView.setText(new SimpleDateFormat(AppPreferences.getDateFormat(context) + " HH:mm").format(new Date(item.getTime())));
        // Visibility comes from the item, not the view, so a recycled row does not keep another
        // item's expanded state.
        quickActionView.setVisibility(item.isExpanded() ? View.VISIBLE : View.GONE);

        // Handlers are replaced on every bind, so the captured item and position are those of this
        // row, not of an earlier item the view showed.
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the number view so the listener can show or hide it without a rebind.
                actionListener.onNumberClick(item, numberView);
            }
        });
        convertView.findViewById(R.id.history_expand_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onExpandClick(item, quickActionView, position);
            }
        });
        convertView.findViewById(R.id.history_call_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onCallClick(position, item);
            }
        });
        convertView.findViewById(R.id.history_reply_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onMessageClick(position, item);
            }
        });
        convertView.findViewById(R.id.history_block_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onBlockClick(position, item);
            }
        });
        convertView.findViewById(R.id.history_delete_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onDeleteClick(position, item);
            }
        });
        return convertView;
    }
}
