/*
 * Lists the available skins and reports a tap on a row's radio button to a ThemeSelectionListener.
 * The checked row is selectedPosition, first read from AppPreferences.getThemeChange and
 * afterwards changed only through setSelectedPosition. A tap changes nothing by itself, so the
 * listener must update the selection and refresh the list. After release drops the listener, taps
 * do nothing.
 */
package com.eltaria.blocker.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.model.ThemeItem;
import com.eltaria.blocker.pro.preferences.AppPreferences;
import com.eltaria.blocker.pro.theme.ThemeManager;

import java.util.ArrayList;

/**
 * Rows of the skins list: a swatch of the skin colour, its name and a mark on the selected one.
 */
public class ThemeAdapter extends BaseAdapter {

	public interface ThemeSelectionListener {
		void onThemeSelected(int position, ThemeItem theme);
	}

	private LayoutInflater inflater;
	private ArrayList<ThemeItem> themes = new ArrayList<ThemeItem>();
	private ThemeSelectionListener listener;
	private int selectedPosition;

	public ThemeAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
		this.selectedPosition = AppPreferences.getThemeChange(context);
	}

	public void setThemeSelectionListener(ThemeSelectionListener listener) {
		this.listener = listener;
	}

	public void setThemes(ArrayList<ThemeItem> themes) {
		// A null list becomes an empty one, so getCount and getView never see null.
		this.themes = themes != null ? themes : new ArrayList<ThemeItem>();
		notifyDataSetChanged();
	}

	public void setSelectedPosition(int position) {
		// This does not redraw; call notifyDataSetChanged afterwards to move the check mark.
		this.selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void release() {
		listener = null;
	}

	@Override
	public int getCount() {
		return themes.size();
	}

	@Override
	public ThemeItem getItem(int position) {
		return themes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.background_change_row, parent, false);
		}
		// The swatch colour is looked up by row index, so the theme list must follow
		// ThemeManager's order for each colour and name to match.
		convertView.findViewById(R.id.theme_color_view).setBackgroundColor(
				ThemeManager.getInstance().getPrimaryColor(parent.getContext(), position));
		((TextView) convertView.findViewById(R.id.theme_name_textview)).setText(getItem(position).getName());
		RadioButton radio = (RadioButton) convertView.findViewById(R.id.theme_radio_button);
		// Set on every bind so a recycled row does not keep another row's check.
		radio.setChecked(position == selectedPosition);
		radio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onThemeSelected(position, getItem(position));
				}
			}
		});
		return convertView;
	}
}
