// Stand-in for the in-app billing helper's Inventory (not served): the SKUs owned, none unless a test marked one.
package com.android.vending.billing.util;

import java.util.HashSet;
import java.util.Set;

public class Inventory {
    private final Set<String> owned;

    Inventory(Set<String> owned) {
        this.owned = new HashSet<>(owned);
    }

    public boolean hasPurchase(String sku) {
        return owned.contains(sku);
    }
}
