/*
 * Holds shared constants; TabType gives each add-number tab the page index that TabPagerAdapter
 * uses to build and store its pages.
 */
package com.eltaria.blocker.pro.common;

public class Constants {

	// Tabs of the add-number screen, indexed in the order of its tab titles.
	public enum TabType {
		TAB_CALL_LOGS(0), TAB_CONTACTS(1), TAB_SMS_LOGS(2), TAB_UNKNOWN(3), TAB_SERIES(4);

		private final int index;

		TabType(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	}// end TabType enum

}// end Constants class
