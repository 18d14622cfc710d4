/*
 * Parses a tab-separated line "<digits>\t<key>:<value>" into a numeric code, a key and a value
 * with square brackets removed. Example: "12\tname:[a:b]" gives code 12, key "name", value "a:b".
 * A malformed line leaves key and value null and code 0.
 */
package com.eltaria.blocker.pro;

import android.text.TextUtils;

public class ParsedLine {
	private String key;
	private String value;
	private int code;

	public ParsedLine(String original) {
		String[] fields = original.split("\t");
		if ((fields == null) || (fields.length < 2) || TextUtils.isEmpty(fields[0])
				|| (!TextUtils.isDigitsOnly(fields[0]))) {
			return;
		}
		// Digits-only text too large for an int makes parseInt throw NumberFormatException out of
		// the constructor.
		this.code = Integer.parseInt(fields[0]);
		// The limit of 2 splits only at the first colon, so the value may itself contain colons.
		String[] keyValue = fields[1].split(":", 2);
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
