package com.eltaria.blocker.pro;

import android.text.TextUtils;

public class ParsedLine {
	private String key;
	private String value;
	private int code;

	public ParsedLine(String original) {
		String[] lines = original.split("\t");
		if ((lines == null) || (lines.length < 2) || TextUtils.isEmpty(lines[0])
				|| (!TextUtils.isDigitsOnly(lines[0]))) {
			return;
		}
		this.code = Integer.parseInt(lines[0]);
		String[] keyValue = lines[1].split(":", 2);
		if (keyValue.length < 2) {
			return;
		}
		this.key = keyValue[0];
		this.value = keyValue[1].replace("[", "").replace("]", "").trim();
	}

	public String getKey() {
		return this.key;
	}

	public String getValue() {
		return this.value;
	}
}
