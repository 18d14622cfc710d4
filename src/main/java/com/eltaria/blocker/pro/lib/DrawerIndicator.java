/*
 * A DrawerArrowDrawable that keeps its activity so isRtl can read the window's resolved layout
 * direction from the decor view. DrawerToggleListener asks it once, in its constructor, to pick
 * the arrow's side.
 */
package com.eltaria.blocker.pro.lib;

import android.app.Activity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.view.View;

/** The drawer toggle's icon; points its arrow the way the layout reads. */
public class DrawerIndicator extends DrawerArrowDrawable {

    private Activity activity;

    public DrawerIndicator(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    public boolean isRtl() {
        return activity.getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
