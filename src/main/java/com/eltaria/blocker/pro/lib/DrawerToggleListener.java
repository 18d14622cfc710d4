/*
 * Links a CustomDrawerLayout to the action bar's home button and installs a DrawerIndicator as the
 * toggle's icon. Its arrow faces right when the window reads right to left, and left otherwise.
 * The direction is fixed once, at construction, so a later change of layout direction does not
 * turn it. Subclasses override onMenuOpened and onMenuClosed, which are empty here.
 */
package com.eltaria.blocker.pro.lib;

import android.app.Activity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.view.View;

/** Drawer toggle for the action bar home button, reporting when the menu has opened or closed. */
public class DrawerToggleListener extends ActionBarDrawerToggle {

    public DrawerToggleListener(Activity activity, CustomDrawerLayout drawerLayout, DrawerIndicator indicator,
                                int openDescRes, int closeDescRes) {
        super(activity, drawerLayout, openDescRes, closeDescRes);
        indicator.setDirection(indicator.isRtl() ? DrawerArrowDrawable.ARROW_DIRECTION_RIGHT
                : DrawerArrowDrawable.ARROW_DIRECTION_LEFT);
        setDrawerArrowDrawable(indicator);
    }

    public void onMenuOpened(View view) {
    }

    public void onMenuClosed(View view) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // The base toggle updates its own state first, so the subclass hook always runs after the
        // toggle has registered the open or close.
        super.onDrawerOpened(drawerView);
        onMenuOpened(drawerView);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        onMenuClosed(drawerView);
    }
}
