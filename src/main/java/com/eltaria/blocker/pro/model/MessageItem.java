package com.eltaria.blocker.pro.model;

/**
 * An SMS as read from the device: sender number, name and body.
 */
public class MessageItem {
	private String number;
	private String name;
	private String body;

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
}
