package com.eltaria.blocker.pro.purchase;

import android.content.Context;

/**
 * Maps a product name to its store key. The product names are blank in this build and no store
 * keys are known, so a name is its own key.
 */
public class PurchaseKeys {

	public PurchaseKeys(Context context) {
	}

	public String getKey(String productName) {
		return productName;
	}
}
