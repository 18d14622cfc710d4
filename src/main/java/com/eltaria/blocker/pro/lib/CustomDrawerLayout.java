/*
 * A DrawerLayout with one extra call, closeMenu, which shuts every open drawer at once;
 * construction and all other behaviour are the plain DrawerLayout's.
 */
package com.eltaria.blocker.pro.lib;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

public class CustomDrawerLayout extends DrawerLayout {

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void closeMenu() {
        closeDrawers();
    }
}
