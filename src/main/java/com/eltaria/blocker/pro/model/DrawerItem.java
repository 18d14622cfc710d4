/*
 * Immutable holder for one drawer entry's title, which is set only in the constructor.
 */
package com.eltaria.blocker.pro.model;

public class DrawerItem {

    private String title;

    public DrawerItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
