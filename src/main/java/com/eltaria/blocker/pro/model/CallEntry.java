/*
 * Mutable holder with no checks. The two booleans are independent, so an entry can block calls,
 * SMS, both or neither.
 */
package com.eltaria.blocker.pro.model;

/**
 * One block list or white list row: the number, its name and whether calls and SMS from it are
 * blocked.
 */
public class CallEntry {
	private String number;
	private String name;
	private boolean blockCalls;
	private boolean blockSms;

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

	public boolean isBlockCalls() {
		return blockCalls;
	}

	public void setBlockCalls(boolean blockCalls) {
		this.blockCalls = blockCalls;
	}

	public boolean isBlockSms() {
		return blockSms;
	}

	public void setBlockSms(boolean blockSms) {
		this.blockSms = blockSms;
	}
}
