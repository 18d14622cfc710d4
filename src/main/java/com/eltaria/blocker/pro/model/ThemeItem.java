/*
 * Immutable holder for a skin's display name, which is set only in the constructor.
 */
package com.eltaria.blocker.pro.model;

/**
 * One skin of the skins list; its colour comes from ThemeManager by position.
 */
public class ThemeItem {
	private String name;

	public ThemeItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
