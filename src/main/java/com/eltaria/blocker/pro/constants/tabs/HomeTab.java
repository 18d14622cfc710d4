/*
 * Gives each home tab its pager position, which HomePagerAdapter uses to build and find its pages.
 */
package com.eltaria.blocker.pro.constants.tabs;

public enum HomeTab {
    TAB_BLACKLIST(0), TAB_CALL(1), TAB_SMS(2);

    private final int position;

    HomeTab(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
