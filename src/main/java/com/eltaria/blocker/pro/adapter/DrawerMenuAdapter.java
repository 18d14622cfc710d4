/*
 * Supplies the rows of a drawer menu: each DrawerItem's title is shown in the platform's one-line
 * list item, with its position as its id.
 */
package com.eltaria.blocker.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltaria.blocker.pro.model.DrawerItem;

import java.util.ArrayList;

public class DrawerMenuAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<DrawerItem> items = new ArrayList<DrawerItem>();

    public DrawerMenuAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the given list reference itself, not a copy, and notifies the view so it redraws at
     * once.
     */
    public void setItems(ArrayList<DrawerItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public DrawerItem getDrawerItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only its text is replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(items.get(position).getTitle());
        return convertView;
    }
}
