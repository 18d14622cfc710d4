/*
 * Holds no state: getKey returns its argument as it is, so a null name gives a null key.
 */
package com.eltaria.blocker.pro.purchase;

import android.content.Context;

/**
 * Maps a product name to its store key; a name is its own key.
 */
public class PurchaseKeys {

	public PurchaseKeys(Context context) {
	}

	public String getKey(String productName) {
		return productName;
	}
}
