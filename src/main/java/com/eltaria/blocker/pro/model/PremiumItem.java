/*
 * Mutable holder for a premium entry's title, subtitle and purchased flag. The fields start null
 * and false. Every item uses the same icon resource, since iconResId has no setter.
 */
package com.eltaria.blocker.pro.model;

import com.eltaria.blocker.pro.R;

/**
 * One entry of the premium screen.
 */
public class PremiumItem {
	private String title;
	private String subtitle;
	private int iconResId = R.drawable.premium_item_icon;
	private boolean purchased;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setPurchased(boolean purchased) {
		this.purchased = purchased;
	}
}
