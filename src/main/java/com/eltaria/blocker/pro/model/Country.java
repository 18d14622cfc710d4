/*
 * Mutable holder for a country's name, dial code and selected flag, with no checks.
 * AppUtils.formatDialCode turns a code such as "9 1" into "+91".
 */
package com.eltaria.blocker.pro.model;

public class Country {
	private String name;
	private String dialCode;
	private boolean selected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDialCode() {
		return dialCode;
	}

	public void setDialCode(String dialCode) {
		this.dialCode = dialCode;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
