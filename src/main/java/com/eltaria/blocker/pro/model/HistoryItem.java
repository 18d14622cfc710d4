/*
 * Mutable holder with no checks. AppUtils.HISTORY_COMPARATOR orders items by time, newest first,
 * and AppUtils.timeToId folds that time into an int.
 */
package com.eltaria.blocker.pro.model;

/**
 * One blocked call or SMS. Status is "unread" until the user opens it, then "read".
 */
public class HistoryItem {
	private long id;
	private String type;
	private String number;
	private String name;
	private String body;
	/**
	 * The comparator compares this value directly, so all items in one list must use the same time
	 * unit.
	 */
	private long time;
	/**
	 * Status is a free string, so callers must use exactly "unread" and "read" for the two states.
	 */
	private String status = "unread";
	private boolean numberVisible;
	private boolean expanded;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isNumberVisible() {
		return numberVisible;
	}

	public void setNumberVisible(boolean numberVisible) {
		this.numberVisible = numberVisible;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}
}
