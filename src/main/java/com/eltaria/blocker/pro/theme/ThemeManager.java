/*
 * Resolves theme colours and drawables from a theme index. Indexes 0 to 7 pick a preset colour
 * resource. Any other index, including the entry after the presets, falls back to the saved skin
 * colour, and -1 first resolves to the saved theme choice. The background, dialog and button
 * helpers all derive from that one primary colour. loadThemes must run before getThemes returns a
 * list.
 */
package com.eltaria.blocker.pro.theme;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.eltaria.blocker.pro.R;
import com.eltaria.blocker.pro.model.ThemeItem;
import com.eltaria.blocker.pro.preferences.AppPreferences;

import java.util.ArrayList;

/**
 * The skins: preset colours and, last, the custom colour the user picked. Every colour and
 * drawable a screen themes itself with comes from here; theme id -1 is the current skin.
 */
public class ThemeManager {

	private static final int[] PRESET_COLORS = { R.color.theme1_actionbar_color, R.color.theme2_actionbar_color,
			R.color.theme3_actionbar_color, R.color.theme4_actionbar_color, R.color.theme5_actionbar_color,
			R.color.theme6_actionbar_color, R.color.theme7_actionbar_color, R.color.theme8_actionbar_color };

	private static ThemeManager instance;
	/**
	 * Null until initialize or loadThemes runs.
	 */
	private ArrayList<ThemeItem> themes;

	public static synchronized ThemeManager getInstance() {
		if (instance == null) {
			instance = new ThemeManager();
		}
		return instance;
	}

	public void initialize(Context context) {
		loadThemes(context);
	}

	public void loadThemes(Context context) {
		String[] names = context.getResources().getStringArray(R.array.theme_names);
		ArrayList<ThemeItem> list = new ArrayList<ThemeItem>();
		for (int i = 0; i < PRESET_COLORS.length; i++) {
			list.add(new ThemeItem(names[i]));
		}
		// The extra last entry is the custom skin. theme_names must hold at least
		// PRESET_COLORS.length + 1 names, or this index is out of bounds.
		list.add(new ThemeItem(names[PRESET_COLORS.length]));
		themes = list;
	}

	public ArrayList<ThemeItem> getThemes() {
		return themes;
	}

	public int getPrimaryColor(Context context, int themeId) {
		if (themeId == -1) {
			themeId = AppPreferences.getThemeChange(context);
		}
		// A saved choice that is itself -1 or out of range also ends up on the custom skin colour.
		if (themeId < 0 || themeId >= PRESET_COLORS.length) {
			return AppPreferences.getSkinColor(context);
		}
		return context.getResources().getColor(PRESET_COLORS[themeId]);
	}

	public int getTitleBarColor(Context context, int themeId) {
		return getPrimaryColor(context, themeId);
	}

	/** A light tint of the skin colour, so dark text stays readable on it. */
	public int getBackgroundColor(Context context, int themeId) {
		int color = getPrimaryColor(context, themeId);
		return Color.rgb(tint(Color.red(color)), tint(Color.green(color)), tint(Color.blue(color)));
	}

	private static int tint(int channel) {
		// Moves each channel 7/8 of the way toward 255, using integer division. Example: 0 gives
		// 223, 128 gives 239, 255 stays 255.
		return channel + (255 - channel) * 7 / 8;
	}

	public Drawable getDialogBackground(Context context, int themeId) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.WHITE);
		// A 3-pixel border in the skin colour around white. The stroke width and the corner radius
		// are raw pixels, not dp.
		drawable.setStroke(3, getPrimaryColor(context, themeId));
		drawable.setCornerRadius(8);
		return drawable;
	}

	public Drawable getContentBackground(Context context, int themeId) {
		return getDialogBackground(context, themeId);
	}

	public Drawable getButtonBackground(Context context, int themeId) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(getPrimaryColor(context, themeId));
		drawable.setCornerRadius(8);
		return drawable;
	}

	public Drawable getRestoreButtonDrawable(Context context, int themeId) {
		return getButtonBackground(context, themeId);
	}

	/** Text on the skin-coloured buttons. */
	public int getButtonTextAppearance(Context context, int themeId) {
		// Every theme gets the same text style; the colour lives in the button backgrounds.
		return R.style.ThemeButtonText;
	}

	public int getButtonTextStyle(Context context, int themeId) {
		return getButtonTextAppearance(context, themeId);
	}
}
